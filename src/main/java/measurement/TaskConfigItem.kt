package measurement

// A cross-task delay: after one of the triggers, the tasks of the group wait delayInMs.
data class TaskConfigItem(val delayInMs: Long, val triggers: List<String>, val group: String) {
    val taskName: String get() = group
}
