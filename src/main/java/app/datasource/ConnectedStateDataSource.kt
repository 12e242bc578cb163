package app.datasource

import android.content.Intent
import android.net.ConnectivityManager
import app.locator.ConnectivityMonitor
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// Connected or disconnected on cellular (kind 0) or Wi-Fi (kind 1).
@Suppress("DEPRECATION")
class ConnectedStateDataSource(
    @JvmField val networkStateRepository: Any?,
    @JvmField val monitor: ConnectivityMonitor,
    @JvmField val kind: Int
) : TriggerDataSource(mapOf(ConnectivityManager.CONNECTIVITY_ACTION to TriggerType.CONNECTION_CHANGED)) {
    override fun typeFor(intent: Intent): TriggerType? {
        val wanted = if (kind == 0) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        val connected = monitor.isConnected() && monitor.networkType() == wanted
        return when {
            kind == 0 -> if (connected) TriggerType.CELLULAR_CONNECTED else TriggerType.CELLULAR_DISCONNECTED
            connected -> TriggerType.WIFI_CONNECTED
            else -> TriggerType.WIFI_DISCONNECTED
        }
    }
}
