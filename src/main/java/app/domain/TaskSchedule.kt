package app.domain

import app.schedule.ScheduleType

// When a task runs: first delay, period between runs, how many runs (-1 = no end), and whether only by hand.
data class TaskSchedule(
    val initialDelayMs: Long,
    val repeatPeriodMs: Long,
    val repeatCount: Int,
    val manualOnly: Boolean,
    val scheduleType: ScheduleType,
    val spacingDelayMs: Long,
    val executeOnTrigger: Boolean = false
) {
    // Event-based tasks run when a trigger fires, not on a timer.
    fun isAsync(): Boolean = scheduleType == ScheduleType.EVENT_BASED
}
