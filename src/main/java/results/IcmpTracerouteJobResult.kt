/*
 * A JobResult holding only the shared identity fields, with no hop data.
 */
package results

import jobs.JobResult

data class IcmpTracerouteJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val timestamp: Long
) : JobResult
