package app.results

import jobs.JobResult

// An upload or download result: throughputs in kbit/s (bytes * 8 / ms), bytes, samples and the server.
data class SpeedMeasurement(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    override val timestamp: Long,
    val testStartTime: Long,
    val osThroughput: Long,
    val throughput: Long,
    val transferredBytes: Long,
    val lastSampleTime: Long?,
    val byteSamples: String?,
    val timeSamples: String?,
    val ip: String,
    val host: String,
    val serverPort: Int,
    val serverName: String,
    val session: Int,
    val networkType: Int,
    val trafficMode: Int,
    val bufferAverageThroughput: Long,
    val bufferThroughput: Long,
    val testEndTime: Long,
    val bufferByteSamples: String?,
    val bufferTimeSamples: String?
) : JobResult
