package okhttp3

// A response's status code (s) and headers.
class D_2(@JvmField val s: Int, @JvmField val headers: Headers) {
    fun j(name: String): String? = headers[name]

    fun c(): i_2 = i_2.a(headers)
}
