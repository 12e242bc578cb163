/*
 * TaskManager.submit locks this map while checking and replacing a task's Future.
 */
package shortpipeline

// Tasks running on the in-process executor: task id to its Future.
class ShortPipeline {
    @JvmField
    val runningTasks = HashMap<Any?, Any?>()
}
