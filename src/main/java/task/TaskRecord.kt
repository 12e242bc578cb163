package task

// A job result as stored: its ids, when it was stored, its type and the serialised result.
data class TaskRecord(
    val id: Long,
    val taskId: Long,
    val time: Long,
    val jobType: String,
    val taskName: String,
    val data: String
)
