/*
 * Holds a context provider and a NetworkTypeMapper; it declares no methods.
 */
package app.network.state

import app.context.AppContextProvider

class NetworkStateMonitor(
    @JvmField val systemServiceProvider: AppContextProvider,
    @JvmField val networkTypeMapper: NetworkTypeMapper
)
