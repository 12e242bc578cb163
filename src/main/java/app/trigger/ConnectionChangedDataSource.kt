/*
 * CONNECTION_CHANGED is its only event, so the base class passes that event through and drops
 * every other one. The repositories and monitor are only kept as fields.
 */
package app.trigger

import app.locator.ConnectivityMonitor
import app.triggerbase.TriggerDataSource
import com.raltatia.sdk.data.repository.DeviceConnectionRepository

class ConnectionChangedDataSource(
    @JvmField val connectionRepository: DeviceConnectionRepository,
    @JvmField val networkStateRepository: Any?,
    @JvmField val monitor: ConnectivityMonitor
) : TriggerDataSource(setOf(TriggerType.CONNECTION_CHANGED))
