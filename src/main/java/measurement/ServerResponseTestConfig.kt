/*
 * Server-response test settings: candidate servers and host, packet count, size and interval,
 * durations, timeouts, echo use and payload layout.
 */
package measurement

data class ServerResponseTestConfig(
    val servers: List<LatencyServer>,
    val serverHost: String,
    val packetCount: Int,
    val packetSize: Int,
    val packetInterval: Long,
    val testDuration: Long,
    val sendTimeout: Long,
    val useEcho: Boolean,
    val packetFormat: Int,
    val payloadLength: Int,
    val payloadOffset: Int,
    val validationTypeCode: Int
)
