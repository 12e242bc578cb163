/*
 * A mutable holder filled field by field from outside, with no checks or links between fields.
 * Until set, every number is 0, every flag false and every list null. The getters below only
 * rename fields, and some fields are read under two names, so one assignment can change two
 * settings.
 */
package app.speedtest

// The speed-test settings that ConfigMapper.buildSpeedTestConfig maps from a SpeedTestConfig.
class SpeedTestResult {
    var sampleCount = 0
    var downloadEndpoints: ArrayList<EndpointEntry>? = null
    var timeoutMs = 0L
    var serverId = 0
    var uploadServerId = 0
    var downloadServerId = 0
    var threshold = 0
    var flag = false
    var pingEndpoints: ArrayList<EndpointEntry>? = null
    var maxDuration = 0L
    var retryCount = 0
    var retryDelay = 0L
    var maxRetries = 0
    var enabled = false
    var window = 0
    var firstBatch: ArrayList<EndpointEntry>? = null
    var secondBatch: ArrayList<EndpointEntry>? = null
    var thirdBatch: ArrayList<EndpointEntry>? = null
    var fourthBatch: ArrayList<EndpointEntry>? = null
    var eighthBatch: ArrayList<EndpointEntry>? = null
    var thirteenthBatch: ArrayList<EndpointEntry>? = null
    var pathId = 0
    var uploadEndpoints: ArrayList<EndpointEntry>? = null
    var limit = 0
    var limitBytes = 0L
    var pingServerId = 0
    var count = 0
    var mode = 0
    var extra: String? = null
    var downloadTimeout = 0L
    var uploadTimeout = 0L
    var pingTimeout = 0L
    var dataTimeout = 0L
    var testType: SpeedTestType? = null

    /**
     * Null when pingEndpoints is unset; LatencyTestRunner then uses an empty list.
     */
    val latencyEndpoints: ArrayList<EndpointEntry>? get() = pingEndpoints
    /**
     * Returns maxDuration with no unit conversion or limit applied.
     */
    val latencyTestDurationMs: Long get() = maxDuration

    // The speed test's own names for the mapped values.
    val useTimeoutPhase: Boolean get() = flag
    val shuffleEndpoints: Boolean get() = enabled
    val uploadDurationMs: Long get() = uploadTimeout
    val uploadDurationAlternateMs: Long get() = dataTimeout
    val uploadDurationDefaultMs: Long get() = timeoutMs
    /**
     * Backed by count, the same field as downloadThreads, so count = 4 gives four upload and four
     * download threads.
     */
    val uploadThreads: Int get() = count
    val uploadBufferSize: Int get() = limit
    val uploadBufferCount: Int get() = window
    /**
     * Backed by retryDelay, so a change to the retry delay also changes the upload report
     * interval.
     */
    val uploadReportInterval: Long get() = retryDelay
    val uploadSampleLimit: Int get() = sampleCount
    val downloadDurationMs: Long get() = downloadTimeout
    val downloadThreads: Int get() = count
    /**
     * Backed by limitBytes, a Long, unlike the Int limit behind uploadBufferSize.
     */
    val downloadThresholdBytes: Long get() = limitBytes
}
