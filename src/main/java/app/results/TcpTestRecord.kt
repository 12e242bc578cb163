package app.results

import jobs.JobResult

// Result of the plain UDP test: settings, per-packet send and receive times, per-payload validation states.
data class TcpTestRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    override val timestamp: Long,
    val packetCount: Int,
    val packetSize: Int,
    val packetInterval: Long,
    val responsesPerPacket: Float,
    val localAddress: String?,
    val resolvedAddress: String,
    val serverHost: String,
    val sendTimes: String,
    val receiveTimes: String,
    val events: String?,
    val isScheduled: Boolean,
    val networkName: String?,
    val testName: String,
    val payloadStates: String?,
    val validationMode: Int?
) : JobResult
