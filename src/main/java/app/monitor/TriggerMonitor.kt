package app.monitor

import android.content.Context
import app.triggerbase.Trigger

// Starts and stops the broadcasts that a trigger's data source watches.
class TriggerMonitor(private val context: Context) {
    fun startMonitoring(trigger: Trigger) = trigger.dataSource.start(context)

    fun stopMonitoring(trigger: Trigger) = trigger.dataSource.stop(context)
}
