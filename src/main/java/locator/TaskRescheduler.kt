/*
 * Goes through every task in the task store and schedules each one again through the task manager
 * with the reschedule trigger.
 */
package locator

import trigger.ScheduleTrigger

// Schedules every stored task again.
class TaskRescheduler(private val services: app.locator.ServiceLocator) {
    fun rescheduleAll() {
        val manager = services.taskManager()
        for (task in services.taskStore().all()) manager.scheduleTask(task, true, ScheduleTrigger.RESCHEDULE_TASK_TRIGGER)
    }
}
