/*
 * Holds one built-in task, config_update, which runs the CONFIG_UPDATE job on a rolling window of
 * 86_400_000 ms, that is 24 hours.
 */
package measurement

import app.domain.DataUsageLimits
import app.model.ScheduleConfig
import app.model.TaskConfig
import app.settings.AppStatusMode

// Tasks the SDK always has: a daily refresh of its configuration.
object DefaultTaskList {
    /**
     * Built once, when the object is first used. Its DataUsageLimits(0, 0, ANY) matches the limits
     * given to tasks parsed from a saved config.
     */
    @JvmField
    val tasks: List<TaskConfig> = listOf(
        TaskConfig(
            "config_update", "", ScheduleConfig(0L, 86_400_000L, -1, false, false, "ROLLING_WINDOW", 0L),
            listOf("CONFIG_UPDATE"), emptyList(), emptyList(), false, false, "", "", null,
            DataUsageLimits(0L, 0L, AppStatusMode.ANY), true, emptyList(), 0, null, true, false
        )
    )
}
