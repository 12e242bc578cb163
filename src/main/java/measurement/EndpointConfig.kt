package measurement

/**
 * One endpoint's type, URL and redirect switch, with connection and test timeouts in milliseconds.
 */
data class EndpointConfig(
    val endpointType: Int,
    val connectionTimeoutMs: Int,
    val url: String,
    val followRedirects: Boolean,
    val testTimeoutMs: Int
)
