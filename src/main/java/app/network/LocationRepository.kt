/*
 * Holds an app context provider and an API client factory; it declares no behaviour.
 */
package app.network

import app.api.ApiClientFactory
import app.context.AppContextProvider

class LocationRepository(@JvmField val contextProvider: AppContextProvider, @JvmField val apiClient: ApiClientFactory)
