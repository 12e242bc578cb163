/*
 * Bundles a task's fixed definition with one mutable run state; state is declared outside the
 * constructor, so equals, hashCode and copy ignore it.
 */
package app.domain

import app.jobcore.Job
import app.model.TaskConfig
import app.triggerbase.Trigger
import tasks.TaskState

// A task to run: its jobs in order, its schedule, and the triggers that start (primary) or interrupt (secondary) it.
data class TaskItem(
    val id: Long,
    val name: String,
    val jobs: List<Job>,
    val schedule: TaskSchedule,
    val primaryTriggers: List<Trigger> = emptyList(),
    val secondaryTriggers: List<Trigger> = emptyList(),
    val config: TaskConfig? = null,
    val isScheduled: Boolean = false,
    val runInfo: Int = 0
) {
    /**
     * Volatile so a state written by interrupt on one thread is seen by readers on others.
     */
    @Volatile
    var state: TaskState = TaskState.NOT_STARTED

    val tracksTraffic: Boolean get() = config?.isNetworkIntensive == true
    val dataEndpoint: String get() = config?.dataEndpoint.orEmpty()

    fun summary(): String = "$name($id, $state)"

    fun logName(): String = "[$name:$id]"

    // Cancels the jobs still active (a job's cancel stops it); with force the task also counts as interrupted.
    fun interrupt(force: Boolean) {
        jobs.filter { it.isActive }.forEach { it.cancel(it.jobId) }
        // Without force, only the jobs are cancelled and state keeps its value.
        if (force) state = TaskState.INTERRUPTED
    }

    /**
     * copy is shallow: the new item shares the same Job objects and trigger lists, so cancelling a
     * job through one item also affects the other.
     */
    fun reset(): TaskItem = copy().also { it.state = TaskState.NOT_STARTED }
}
