/*
 * Maps connection-changed events to connected or disconnected by asking the monitor at that
 * moment; when the base maps an event to nothing, so does this.
 */
package app.datasource

import app.locator.ConnectivityMonitor
import app.system.SystemEvent
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// Any network connected or none.
open class NetworkConnectedDataSource(@JvmField val networkStateRepository: Any?, @JvmField val monitor: ConnectivityMonitor) :
    TriggerDataSource(setOf(TriggerType.CONNECTION_CHANGED)) {
    override fun typeFor(event: SystemEvent): TriggerType? = super.typeFor(event)?.let {
        if (monitor.isConnected()) TriggerType.NETWORK_CONNECTED else TriggerType.NETWORK_DISCONNECTED
    }
}
