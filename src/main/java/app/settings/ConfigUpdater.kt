/*
 * update adds the device model and SDK level to the config URL as query parameters, then runs one
 * blocking OkHttp GET. A successful body is passed to the service locator's config loader. Since
 * the call blocks on the network, update must run off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
package app.settings

import android.net.wifi.WifiManager
import app.config.JobFactory
import app.crash.CrashReporter
import app.datasource.ComponentProvider
import app.datasource.DeviceStateRepository
import app.datasource.SentResultsRepository
import app.dependency.DependenciesChecker
import app.endpoint.Endpoints
import app.hardware.DeviceHardware
import app.locator.AppProcessInfo
import app.locator.ConnectivityMonitor
import app.locator.DeviceSdk
import app.locator.ServiceLocatorImpl
import app.store.ConfigurationStore
import app.traffic.ConnectionDetailsFetcher
import com.google.android.gms.internal.measurement.b_2
import io.sentry.internal.debugmeta.c_2
import location.LocationRepository
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

// Fetches the SDK configuration for this device from the SDK server and hands it to the config loader.
class ConfigUpdater(
    @JvmField val configurationStore: ConfigurationStore, @JvmField val connectivityMonitor: ConnectivityMonitor,
    @JvmField val endpoints: Endpoints, @JvmField val configRepository: c_2, @JvmField val deviceSdk: DeviceSdk,
    @JvmField val deviceHardware: DeviceHardware, @JvmField val sentResultsHistory: SentResultsRepository,
    @JvmField val appProcessInfo: AppProcessInfo, @JvmField val dependencyVersion: b_2,
    @JvmField val dependenciesChecker: DependenciesChecker, @JvmField val deviceStateRepository: DeviceStateRepository,
    @JvmField val telephonyFactory: JobFactory, @JvmField val connectionDetailsFetcher: ConnectionDetailsFetcher,
    @JvmField val crashReporter: CrashReporter, @JvmField val componentProvider: ComponentProvider,
    @JvmField val wifiInfoSource: WifiManager, @JvmField val locationRepository: LocationRepository,
    @JvmField val serviceEndpoints: Endpoints, @JvmField val sdkHttpClient: c_2
) {
    // True when a configuration arrived and was passed on.
    fun update(): Boolean {
        // A config URL that does not parse gives null, and update returns false before any
        // request. For example, model X1 on SDK 34 appends ?model=X1&sdk=34, with HttpUrl
        // percent-encoding the values.
        val url = HttpUrl.parse(endpoints.configUrl())?.newBuilder()
            ?.addQueryParameter("model", deviceHardware.model())
            ?.addQueryParameter("sdk", deviceSdk.sdkInt.toString())
            ?.build() ?: return false
        // The client is reached through two nested r fields and casts; if either holds another
        // type, a ClassCastException escapes, since only IOException is caught.
        val client = (sdkHttpClient.r as c_2).r as OkHttpClient
        return try {
            // use closes the response, and with it the body, whether reading succeeds or not. A
            // status outside 200 to 299 gives null, so update returns false without calling the
            // loader.
            val body = client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body()?.string() else null }
            // readJson runs before the emptiness check, so an empty body still reaches the loader
            // while update returns false; a non-empty body gives true.
            body != null && body.also { ServiceLocatorImpl.instance.configLoader().readJson(it) }.isNotEmpty()
        } catch (e: java.io.IOException) {
            // Network failures such as timeouts or unknown hosts are reported and give false;
            // exceptions from readJson that are not IOException reach the caller.
            crashReporter.reportException(e)
            false
        }
    }
}
