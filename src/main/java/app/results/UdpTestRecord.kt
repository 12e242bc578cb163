package app.results

import jobs.JobResult

// Result of the UDP verification test: counts, server verification, response ages and the raw replies as hex.
data class UdpTestRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    override val timestamp: Long,
    val testName: String,
    val packetsSent: Int?,
    val packetsReceived: Int?,
    val verifiedResponses: Int,
    val networkName: String?,
    val serverVerificationResponse: Long?,
    val sendTimes: String?,
    val receiveTimes: String?,
    val allPayloadsCorrect: Boolean,
    val anyResponseVerified: Boolean,
    val meanResponseAgeMs: Long?,
    val rawResponses: String?
) : JobResult
