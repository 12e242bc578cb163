/*
 * Runs as a TimerTask: when the timer fires it calls onStop with the task's own taskId.
 */
package app.measurement

import java.util.TimerTask

// Stops a traceroute task that runs past its worst-case time.
class TimeoutTask(val timeoutMs: Long, val task: NetworkTestTask) : TimerTask() {
    override fun run() {
        task.onStop(task.taskId)
    }
}
