package app.trigger

import android.net.ConnectivityManager
import app.locator.ConnectivityMonitor
import app.triggerbase.TriggerDataSource
import com.raltatia.sdk.data.repository.DeviceConnectionRepository

@Suppress("DEPRECATION")
class ConnectionChangedDataSource(
    @JvmField val connectionRepository: DeviceConnectionRepository,
    @JvmField val networkStateRepository: Any?,
    @JvmField val monitor: ConnectivityMonitor
) : TriggerDataSource(mapOf(ConnectivityManager.CONNECTIVITY_ACTION to TriggerType.CONNECTION_CHANGED))
