/*
 * An identity-only JobResult with no latency fields.
 */
package results

import jobs.JobResult

data class PingJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val timestamp: Long
) : JobResult
