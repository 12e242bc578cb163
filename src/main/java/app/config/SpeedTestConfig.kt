/*
 * Reads the API base URL once at construction and offers factories for a cached OkHttp client and
 * the API wrapper around it.
 */
package app.config

import android.content.Context
import android.content.pm.PackageManager
import app.api.SpeedTestApi
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

class SpeedTestConfig(context: Context) {
    // The URL backend's address: the setting app.api.url, else the manifest's api_base_url.
    @JvmField
    val apiBaseUrl: String = System.getProperty("app.api.url") ?: context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("api_base_url").orEmpty()

    object Support {
        // The response cache holds up to 10 × 1024 × 1024 bytes in cacheDir.
        @JvmStatic
        fun getOkHttpClient(cacheDir: File): OkHttpClient =
            OkHttpClient.Builder().cache(Cache(cacheDir, 10L * 1024 * 1024)).build()

        @JvmStatic
        fun getApiService(client: OkHttpClient): SpeedTestApi = SpeedTestApi(client)
    }
}
