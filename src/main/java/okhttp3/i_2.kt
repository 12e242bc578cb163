package okhttp3

// Cache-Control values (b no-store, c max-age seconds, e private, f_2 public), parsed by okhttp.
class i_2(@JvmField val b: Boolean, @JvmField val c: Int, @JvmField val e: Boolean, @JvmField val f_2: Boolean) {
    companion object {
        @JvmStatic
        fun a(headers: Headers): i_2 = CacheControl.parse(headers).let { i_2(it.noStore(), it.maxAgeSeconds(), it.isPrivate, it.isPublic) }
    }
}
