/*
 * Behaves as the network-connected source and also keeps a second connectivity monitor as a field.
 */
package app.datasource

import app.locator.ConnectivityMonitor

class CallbackNetworkConnectedDataSource(networkStateRepository: Any?, monitor: ConnectivityMonitor, @JvmField val callbackMonitor: ConnectivityMonitor) :
    NetworkConnectedDataSource(networkStateRepository, monitor)
