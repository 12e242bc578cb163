package app.datasource

import android.content.Intent
import android.net.ConnectivityManager
import app.locator.ConnectivityMonitor
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// Any network connected or none.
@Suppress("DEPRECATION")
open class NetworkConnectedDataSource(@JvmField val networkStateRepository: Any?, @JvmField val monitor: ConnectivityMonitor) :
    TriggerDataSource(mapOf(ConnectivityManager.CONNECTIVITY_ACTION to TriggerType.NETWORK_CONNECTED)) {
    override fun typeFor(intent: Intent): TriggerType =
        if (monitor.isConnected()) TriggerType.NETWORK_CONNECTED else TriggerType.NETWORK_DISCONNECTED
}
