package okhttp3

// A request's headers (c) and its parsed Cache-Control (e), made on first use.
class B_2(@JvmField val c: Headers) {
    @JvmField
    var e: i_2? = null
}
