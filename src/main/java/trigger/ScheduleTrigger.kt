/*
 * Tells scheduleTask which delay applies: only RESCHEDULE waits the repeat period.
 */
package trigger

// Why a task is (re)scheduled.
enum class ScheduleTrigger {
    SCHEDULE_PRECONFIGURED_TASK_TRIGGER, SCHEDULE_NEW_TASK_TRIGGER, RESCHEDULE_TASK_TRIGGER
}
