/*
 * Wraps a list of CoreResultItem measurements as one JobResult; the list may be empty.
 */
package results

import jobs.JobResult
import result.CoreResultItem

data class CoreResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val timestamp: Long,
    val items: List<CoreResultItem>
) : JobResult
