package measurement

// Scheduler-wide task settings: the cross-task delays, and whether async tasks end through JobScheduler.
data class TaskConfig(val crossTaskDelays: List<TaskConfigItem> = emptyList(), val asyncEndTasksEnabled: Boolean = false)
