/*
 * Answers each connection-changed event with the current state of one transport, read from the
 * monitor at that moment. The result is always a connected or disconnected type, whatever the
 * event itself says.
 */
package app.datasource

import android.net.ConnectivityManager
import app.locator.ConnectivityMonitor
import app.system.SystemEvent
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// Connected or disconnected on cellular (kind 0) or Wi-Fi (kind 1). A Wi-Fi connection is also told as connected to
// an SSID, which each task matches against its wifi_ssid_regex.
@Suppress("DEPRECATION")
class ConnectedStateDataSource(
    @JvmField val networkStateRepository: Any?,
    @JvmField val monitor: ConnectivityMonitor,
    @JvmField val kind: Int
) : TriggerDataSource(setOf(TriggerType.CONNECTION_CHANGED)) {
    override fun typeFor(event: SystemEvent): TriggerType? {
        // Events the base does not map give null here.
        if (super.typeFor(event) == null) return null
        val wanted = if (kind == 0) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        // A connection on another transport counts as disconnected, so the cellular kind reads
        // Wi-Fi as CELLULAR_DISCONNECTED.
        val connected = monitor.isConnected() && monitor.networkType() == wanted
        // Any kind other than 0 is treated as Wi-Fi.
        return when {
            kind == 0 -> if (connected) TriggerType.CELLULAR_CONNECTED else TriggerType.CELLULAR_DISCONNECTED
            connected -> TriggerType.WIFI_CONNECTED
            else -> TriggerType.WIFI_DISCONNECTED
        }
    }

    override fun onEvent(event: SystemEvent) {
        val type = typeFor(event)
        fire(type)
        // The SSID trigger always follows a Wi-Fi connect, after the plain connect type.
        if (type == TriggerType.WIFI_CONNECTED) fire(TriggerType.WIFI_CONNECTED_TO_SSID)
    }
}
