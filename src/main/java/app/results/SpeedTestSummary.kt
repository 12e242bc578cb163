package app.results

import jobs.JobResult

// A latency result: the lowest positive median latency (ms) over the endpoints, and each endpoint's times.
data class SpeedTestSummary(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    override val timestamp: Long,
    val session: Int,
    val latencyMs: Int?,
    val latencyResults: List<LatencyResult>,
    val networkType: Int
) : JobResult
