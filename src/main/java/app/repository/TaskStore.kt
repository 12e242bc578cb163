/*
 * Two insertion-ordered maps keyed by task id hold scheduled and running tasks. Every access to
 * them synchronizes on lock, and readers get copied lists, so they can iterate while others
 * update.
 */
package app.repository

import app.domain.TaskItem
import app.triggerbase.Trigger

// The scheduled tasks and those running now, by id; lock guards reads that must stay together.
class TaskStore {
    @JvmField
    val lock = Any()
    private val scheduled = LinkedHashMap<Long, TaskItem>()
    private val running = LinkedHashMap<Long, TaskItem>()

    /**
     * Both properties return this store itself, so either name reaches the same maps.
     */
    val scheduledTasks: TaskStore get() = this
    val dataSource: TaskStore get() = this

    /**
     * Returns a snapshot copy; later updates do not appear in a list already returned.
     */
    fun all(): List<TaskItem> = synchronized(lock) { ArrayList(scheduled.values) }
    fun allTasks(): List<TaskItem> = all()
    fun getTasks(): List<TaskItem> = all()
    fun runningTasks(): List<TaskItem> = synchronized(lock) { ArrayList(running.values) }

    /**
     * Counts tasks, not matches: a task with the trigger type in both lists counts once. It takes
     * no lock, since it reads only the list passed in.
     */
    fun countTriggerUsages(tasks: List<TaskItem>, trigger: Trigger): Int =
        tasks.count { task -> (task.primaryTriggers + task.secondaryTriggers).any { it.type() == trigger.type() } }

    // The tasks of a cross-task delay group.
    fun tasksFor(group: String): List<TaskItem> = all().filter { group in it.config?.crossTaskDelayGroups.orEmpty() }

    /**
     * Looks up by id first, then by name, and only among scheduled tasks, so running tasks are
     * never found. For example, a task with a new id but a stored name returns the stored entry
     * with its old id.
     */
    fun findTask(task: TaskItem): TaskItem? = synchronized(lock) { scheduled[task.id] ?: scheduled.values.firstOrNull { it.name == task.name } }

    // A running task is kept apart from the scheduled ones.
    fun updateTask(task: TaskItem, isRunning: Boolean) = synchronized(lock) {
        // A running task goes only into running and its scheduled entry stays, so a task can sit
        // in both maps until removeTask.
        if (isRunning) running[task.id] = task else scheduled[task.id] = task
    }

    fun removeTask(task: TaskItem) = synchronized(lock) {
        // Clears the id from both maps; an id in neither is ignored.
        scheduled.remove(task.id)
        running.remove(task.id)
    }

    fun onTaskStopped(task: TaskItem) = synchronized(lock) {
        running.remove(task.id)
        // Unit makes the expression body return Unit rather than the removed TaskItem.
        Unit
    }
}
