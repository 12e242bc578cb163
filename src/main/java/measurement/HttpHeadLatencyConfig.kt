package measurement

/**
 * Holds the endpoints that the HTTP HEAD latency test uses.
 */
data class HttpHeadLatencyConfig(val endpoints: List<EndpointConfig>)
