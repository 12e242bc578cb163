package results

import jobs.JobResult

// The server-response (UDP latency) test's result; it measures no speed, so speed stays null.
data class SpeedTestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timestamp: Long,
    val dataEndpoint: String,
    override val jobType: String,
    val latency: Double?,
    val medianLatency: Double?,
    val minLatency: Double?,
    val maxLatency: Double?,
    val jitter: Double?,
    val packetLoss: Double?,
    val packetsSent: Int?,
    val packetsLost: Int?,
    val lostRatio: Double?,
    val packetsOutOfOrder: Int?,
    val outOfOrderRatio: Double?,
    val serverAddresses: String?,
    val packetCount: Int?,
    val packetSize: Int?,
    val packetInterval: Long?,
    val resultStatus: Int,
    val dnsLookupTime: Long?,
    val sentTimes: String?,
    val receivedTimes: String?,
    val latencies: String?,
    val events: String?,
    val packetFormat: Int?,
    val validationResults: String?,
    val speed: Double? = null
) : JobResult
