/*
 * Only holds the OkHttp client and API it is given.
 */
package app.uploader

import app.api.SpeedTestApi
import okhttp3.OkHttpClient

class ConnectionUploader(@JvmField val client: OkHttpClient, @JvmField val api: SpeedTestApi)
