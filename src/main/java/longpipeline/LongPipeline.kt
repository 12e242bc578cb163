/*
 * Builds the broadcast PendingIntent that an alarm fires for a task. The intent is addressed to
 * this package and carries the task id as an extra, and the manager holds the AlarmManager service
 * typed as Any.
 */
package longpipeline

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.domain.TaskItem

// Tasks woken by an alarm: one broadcast PendingIntent per task.
class LongPipeline(private val context: Context) {
    @JvmField
    val alarmManager: Any? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

    fun createPendingIntent(task: TaskItem, update: Boolean): PendingIntent {
        // setPackage restricts delivery of the broadcast to receivers in this app.
        val intent = Intent(ACTION_RUN_TASK).setPackage(context.packageName).putExtra("task_id", task.id)
        // The intent is always immutable. With update true, FLAG_UPDATE_CURRENT replaces the
        // extras of an existing matching PendingIntent.
        val flags = PendingIntent.FLAG_IMMUTABLE or (if (update) PendingIntent.FLAG_UPDATE_CURRENT else 0)
        return PendingIntent.getBroadcast(context, task.id.toInt(), intent, flags)
    }

    companion object {
        const val ACTION_RUN_TASK = "sdk.RUN_TASK"
    }
}
