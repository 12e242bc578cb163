/*
 * Behaves as the network-connected source and also keeps a Context as a public field.
 */
package app.datasource

import android.content.Context
import app.locator.ConnectivityMonitor

class BroadcastNetworkConnectedDataSource(networkStateRepository: Any?, monitor: ConnectivityMonitor, @JvmField val context: Context) :
    NetworkConnectedDataSource(networkStateRepository, monitor)
