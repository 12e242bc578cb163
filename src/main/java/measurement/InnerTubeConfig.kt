package measurement

/**
 * Endpoint URL, key, client name and version, with an optional user agent.
 */
data class InnerTubeConfig(
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String?
)
