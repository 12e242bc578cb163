/*
 * Holds an OkHttp client and a network monitor as public fields.
 */
package app.data.status

import app.connectivity.NetworkMonitor
import okhttp3.OkHttpClient

class ConfigEvent(@JvmField val client: OkHttpClient, @JvmField val networkMonitor: NetworkMonitor)
