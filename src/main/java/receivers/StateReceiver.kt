/*
 * Maps device broadcasts to SystemEvent values. onReceive returns at once after queuing a
 * TaskRunner for this receiver, context and intent. The executor it uses is shared by every
 * instance, so broadcasts are taken one at a time in arrival order. onReceiveIntent delivers the
 * mapped event to the callback or, without one, to the trigger monitor. eventOf looks the action
 * up in EVENTS, except Wi-Fi state changes, which it reads from their extra.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.locator.ServiceLocatorImpl
import app.system.SystemEvent
import app.tasks.TaskRunner
import java.util.concurrent.Executors

// Turns device-state broadcasts into system events, handled off the main thread. The SDK's trigger monitor registers one
// while a trigger's data source takes its events; the one the manifest declares (for BOOT_COMPLETED) hands them to the monitor.
class StateReceiver(private val onEvent: ((SystemEvent) -> Unit)?) : BroadcastReceiver() {

    /**
     * The system creates manifest-declared receivers with no arguments; such an instance has no
     * callback and reports to the trigger monitor.
     */
    constructor() : this(null)

    override fun onReceive(context: Context, intent: Intent) {
        executor.execute(TaskRunner(this, context, intent, 8))
    }

    fun onReceiveIntent(context: Context, intent: Intent) {
        val event = eventOf(intent) ?: return
        // invoke returns Unit, never null, so the trigger monitor is reached only when no callback
        // was given.
        onEvent?.invoke(event) ?: ServiceLocatorImpl.init(context).triggerMonitor().onEvent(event)
    }

    companion object {
        /**
         * A single thread shared by every instance, never shut down here.
         */
        private val executor = Executors.newSingleThreadExecutor()

        // The location-settings and carrier sources read the new state themselves.
        @Suppress("DEPRECATION")
        private val EVENTS = mapOf(
            Intent.ACTION_POWER_CONNECTED to SystemEvent.POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED to SystemEvent.POWER_DISCONNECTED,
            Intent.ACTION_SHUTDOWN to SystemEvent.DEVICE_SHUTDOWN,
            Intent.ACTION_BATTERY_LOW to SystemEvent.BATTERY_LOW,
            Intent.ACTION_BATTERY_OKAY to SystemEvent.BATTERY_OK,
            Intent.ACTION_SCREEN_ON to SystemEvent.SCREEN_ON,
            Intent.ACTION_SCREEN_OFF to SystemEvent.SCREEN_OFF,
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION to SystemEvent.WIFI_SCAN,
            ConnectivityManager.CONNECTIVITY_ACTION to SystemEvent.CONNECTION_CHANGED,
            LocationManager.PROVIDERS_CHANGED_ACTION to SystemEvent.LOCATION_ENABLED_OPTIONAL,
            TelephonyManager.ACTION_SUBSCRIPTION_CARRIER_IDENTITY_CHANGED to SystemEvent.CARRIER_CHANGED,
            Intent.ACTION_BOOT_COMPLETED to SystemEvent.DEVICE_BOOT
        )

        // What a receiver registered at run time listens to: BOOT_COMPLETED reaches only the manifest's.
        @JvmField
        val ACTIONS = EVENTS.keys - Intent.ACTION_BOOT_COMPLETED + WifiManager.WIFI_STATE_CHANGED_ACTION

        /**
         * Enabled gives WIFI_ON and disabled gives WIFI_OFF. Enabling, disabling, unknown or a
         * missing extra gives null, as does any action absent from EVENTS, and onReceiveIntent
         * then drops it.
         */
        @JvmStatic
        fun eventOf(intent: Intent): SystemEvent? = when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION ->
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> SystemEvent.WIFI_ON
                    WifiManager.WIFI_STATE_DISABLED -> SystemEvent.WIFI_OFF
                    else -> null
                }
            else -> EVENTS[intent.action]
        }
    }
}
