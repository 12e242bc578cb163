package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import sdk.SdkInitializer

// After an update of this app, starts the SDK component again in the updated app.
class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            SdkInitializer.initialize(context)
        }
    }
}
