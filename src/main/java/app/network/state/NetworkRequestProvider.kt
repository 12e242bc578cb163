/*
 * Holds a context provider and a type mapper, and defines the request modes.
 */
package app.network.state

import app.context.AppContextProvider

class NetworkRequestProvider(
    @JvmField val applicationContextProvider: AppContextProvider,
    @JvmField val networkTypeMapper: NetworkTypeMapper
) {
    /**
     * Order matters: NetworkTypeMapper's Int constructor indexes values(), so REQUEST is 0 and
     * SELECTED_NETWORK is 1.
     */
    enum class NetworkRequestMode { REQUEST, SELECTED_NETWORK }
}
