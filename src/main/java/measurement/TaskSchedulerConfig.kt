/*
 * Pairs the scheduler-wide measurement.TaskConfig with a list of per-task app.model.TaskConfig
 * entries (a different type) and the telephony call-state switch.
 */
package measurement

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val tasks: List<app.model.TaskConfig>,
    val useTelephonyCallState: Boolean
)
