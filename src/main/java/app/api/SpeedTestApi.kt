/*
 * Fetches a JSON array of strings with a blocking call on the wrapped OkHttp client.
 */
package app.api

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

// The app's URL backend, reached through the shared client.
class SpeedTestApi(@JvmField val client: OkHttpClient) {
    // GET <baseUrl>/urls: a JSON array of the URLs the app uses.
    fun fetchUrls(baseUrl: String): List<String> {
        // Trailing slashes are dropped first, so "base/" and "base" both give "base/urls".
        val request = Request.Builder().url(baseUrl.trimEnd('/') + "/urls").build()
        // use closes the response on every exit, including the throw for a failed status.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code())
            // A body that is not a JSON array makes this constructor throw JSONException.
            val array = JSONArray(response.body()!!.string())
            return List(array.length()) { array.getString(it) }
        }
    }
}
