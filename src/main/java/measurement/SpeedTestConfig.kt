/*
 * Gathers a speed test's parameters: its endpoints, grouped in a Bundle, plus server ids, sample
 * counts, thresholds, retry counts and delays, byte limits and per-phase timeouts. The download,
 * upload and ping endpoint lists may each be null, while typedEndpoints is always present. As data
 * classes, two configs are equal only when every field, the Bundle's lists included, matches.
 */
package measurement

data class SpeedTestConfig(
    val bundle: Bundle,
    val sampleCount: Int,
    val timeoutMs: Long,
    val serverId: Int,
    val uploadServerId: Int,
    val downloadServerId: Int,
    val threshold: Int,
    val flag: Boolean,
    val maxDuration: Long,
    val retryCount: Int,
    val retryDelay: Long,
    val maxRetries: Int,
    val enabled: Boolean,
    val window: Int,
    val pathId: Int,
    val limit: Int,
    val limitBytes: Long,
    val pingServerId: Int,
    val count: Int,
    val mode: Int,
    val extra: String?,
    val downloadTimeout: Long,
    val uploadTimeout: Long,
    val pingTimeout: Long,
    val dataTimeout: Long
) {
    // typedEndpoints holds endpoint lists by endpoint type, read by AnalysisParser.endpointsAt.
    data class Bundle(
        val testTypeName: String,
        val downloadEndpoints: List<Endpoint>?,
        val uploadEndpoints: List<Endpoint>?,
        val pingEndpoints: List<Endpoint>?,
        val typedEndpoints: Map<Int, List<Endpoint>>
    )
}
