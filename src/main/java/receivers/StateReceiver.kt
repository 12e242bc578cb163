package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.system.SystemEvent
import app.tasks.TaskRunner
import java.util.concurrent.Executors

// Turns device-state broadcasts into system events, handled off the main thread.
class StateReceiver(private val onEvent: (SystemEvent) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        executor.execute(TaskRunner(this, context, intent, 8))
    }

    fun onReceiveIntent(context: Context, intent: Intent) {
        eventOf(intent)?.let(onEvent)
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()

        @Suppress("DEPRECATION")
        @JvmStatic
        fun eventOf(intent: Intent): SystemEvent? = when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> SystemEvent.POWER_CONNECTED
            Intent.ACTION_POWER_DISCONNECTED -> SystemEvent.POWER_DISCONNECTED
            Intent.ACTION_SHUTDOWN -> SystemEvent.DEVICE_SHUTDOWN
            Intent.ACTION_BATTERY_LOW -> SystemEvent.BATTERY_LOW
            Intent.ACTION_BATTERY_OKAY -> SystemEvent.BATTERY_OK
            Intent.ACTION_SCREEN_ON -> SystemEvent.SCREEN_ON
            Intent.ACTION_SCREEN_OFF -> SystemEvent.SCREEN_OFF
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> SystemEvent.WIFI_SCAN
            ConnectivityManager.CONNECTIVITY_ACTION -> SystemEvent.CONNECTION_CHANGED
            WifiManager.WIFI_STATE_CHANGED_ACTION ->
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> SystemEvent.WIFI_ON
                    WifiManager.WIFI_STATE_DISABLED -> SystemEvent.WIFI_OFF
                    else -> null
                }
            else -> null
        }
    }
}
