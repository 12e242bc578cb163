/*
 * Declares the identity, task and timing fields every result carries; type() and sortOrder()
 * default to jobType and timestamp.
 */
package jobs

// A finished job's result: stored as a task record, merged into the app's test result and uploaded.
interface JobResult {
    val id: Long
    val taskId: Long
    val taskName: String
    val jobType: String
    val timestamp: Long

    fun type(): String = jobType

    fun sortOrder(): Long? = timestamp
}
