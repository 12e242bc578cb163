/*
 * Reacts only to ACTION_MY_PACKAGE_REPLACED, which Android sends to the app that was just
 * replaced; any other action is ignored. The TaskRescheduler works from the service locator
 * initialized with this context.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.locator.ServiceLocatorImpl
import locator.TaskRescheduler

// After an update of this app, schedules the SDK's stored tasks again, as the SDK's background start does.
class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            TaskRescheduler(ServiceLocatorImpl.init(context)).rescheduleAll()
        }
    }
}
