/*
 * Reading taskName returns group, so the two names always give the same value.
 */
package measurement

// A cross-task delay: a task of the group (taskName) that uses cross-task delays does not start within delayInMs after another task of the group ran.
data class TaskConfigItem(val delayInMs: Long, val triggers: List<String>, val group: String) {
    val taskName: String get() = group
}
