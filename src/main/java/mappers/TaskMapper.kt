/*
 * Turns a legacy row into a TaskItem, creating each listed job through the job factory.
 */
package mappers

import app.domain.TaskItem
import app.domain.TaskSchedule
import app.schedule.ScheduleType
import locator.SdkServiceLocator

// Builds a task from a legacy task row (id, name, comma-separated job names, repeat period in ms).
class TaskMapper(private val locator: SdkServiceLocator) {
    fun map(row: Map<String, String?>): TaskItem? {
        // A row without a name maps to null, as does a row whose job list yields no jobs.
        val name = row["name"] ?: return null
        val jobFactory = locator.services.jobFactory()
        val jobs = row["jobs"].orEmpty().split(',').filter { it.isNotBlank() }.mapNotNull { jobFactory.createJobByName(it.trim(), name) }
        if (jobs.isEmpty()) return null
        val period = row["period"]?.toLongOrNull() ?: 0L
        // A positive period picks -1 as the third argument, otherwise 1. Period "3600000" gives
        // -1, while an empty or non-numeric period gives 0 and so 1.
        val schedule = TaskSchedule(0L, period, if (period > 0L) -1 else 1, false, ScheduleType.FIXED_WINDOW, 0L)
        // A missing or non-numeric id falls back to the current time in milliseconds.
        return TaskItem(row["id"]?.toLongOrNull() ?: System.currentTimeMillis(), name, jobs, schedule)
    }
}
