/*
 * Holds eight dependencies as public fields and has no behaviour of its own. The two
 * NetworkTypeMapper fields are separate parameters, so they may hold different mapper instances:
 * one for the selected network type and one for requests.
 */
package app.map

import app.context.AppContextProvider
import app.data.remote.RemoteDataSource
import app.data.settings.SettingsDataSource
import app.data.status.ConfigEvent
import app.data.status.ConnectionStore
import app.network.NetworkTypeMapper
import app.settings.SettingsStore

class MapViewModel(
    @JvmField val settingsDataSource: SettingsDataSource,
    @JvmField val settingsStore: SettingsStore,
    @JvmField val connectionStore: ConnectionStore,
    @JvmField val selectedNetworkTypeMapper: NetworkTypeMapper,
    @JvmField val networkTypeRequestMapper: NetworkTypeMapper,
    @JvmField val configEvent: ConfigEvent,
    @JvmField val appContextProvider: AppContextProvider,
    @JvmField val remoteDataSource: RemoteDataSource
)
