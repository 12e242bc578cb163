/*
 * Keeps one SdkHolder per process, built on the first get call from the application context and
 * reused after that. It hands out a session start time, the shared SdkComponent with a
 * RemoteConfig, a single-thread executor, the stored secret and several system services. The
 * executor, secret repository and clock are created lazily on first use and then kept. Getters
 * such as secretDecoder, deviceInfo and connectivity return a new object on every call.
 */
package sdk

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.config.ConfigMapper
import app.crash.CrashReporter
import app.locator.DeviceSdk
import app.time.Clock
import com.google.android.gms.internal.measurement.Q1_2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import measurement.RemoteConfig
import network.IpWatcher
import secrets.SecretDecoder

// The SDK's state for one application: what TaskRunner kind 10 starts.
class SdkHolder private constructor(private val appContext: Context) {
    @JvmField
    val initStarted = AtomicBoolean(false)

    @JvmField
    var _crashCatcher: ConfigMapper? = null

    @JvmField
    var _ipWatcher: IpWatcher? = null

    private val session = Session()
    /**
     * The RemoteConfig is fresh, but the component is the process-wide sdkComponent.
     */
    private val components = SdkComponents(RemoteConfig(), sdkComponent)
    /**
     * One worker thread, so submitted tasks run in submission order, one at a time.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Built over storage(), the same sdk_preferences file that SdkComponent uses.
     */
    private val secretRepository by lazy { SecretRepository(Q1_2(storage(), null)) }
    private val syncController = SyncController()
    private val clock by lazy { Clock() }

    class Session {
        @Volatile
        var startedAt = 0L

        fun begin() {
            startedAt = System.currentTimeMillis()
        }
    }

    // The stored encrypted secret (prefs key sdk_secret) and the decoded secrets in use.
    class SecretRepository(@JvmField val prefs: Any) {
        @JvmField
        var secrets: SecretDecoder.Secrets? = null

        /**
         * Returns null when sdk_secret is absent; prefs must be a Q1_2 whose r casts to
         * SharedPreferences, or a ClassCastException is thrown.
         */
        fun storedSecret(): String? = ((prefs as Q1_2).r as SharedPreferences).getString("sdk_secret", null)
    }

    class SyncController {
        @Volatile
        @JvmField
        var active = false

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    fun context(): Context = appContext
    fun session() = session
    fun components() = components
    fun runtime(): CrashReporter = sdkComponent.crashReporter()
    /**
     * Returns the same CrashReporter as runtime().
     */
    fun reporter(): CrashReporter = runtime()
    /**
     * Builds a new decoder on each call, separate from the one that SdkComponent.initialize gives
     * the reporter.
     */
    fun secretDecoder() = SecretDecoder()
    fun secretRepository() = secretRepository
    fun syncController() = syncController
    fun executor(): ExecutorService = executor
    fun deviceInfo() = DeviceSdk()
    /**
     * Looked up fresh from the application context on every call.
     */
    fun connectivity() = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    fun storage(): SharedPreferences = appContext.getSharedPreferences(SdkComponent.PREFERENCES, Context.MODE_PRIVATE)
    fun clock(): Clock = clock

    companion object {
        @JvmStatic
        val sdkComponent = SdkComponent()

        @Volatile
        private var instance: SdkHolder? = null

        @JvmStatic
        fun get(context: Context): SdkHolder = instance ?: synchronized(this) {
            // Keeps only the application context; later calls ignore their context argument.
            instance ?: SdkHolder(context.applicationContext).also { instance = it }
        }
    }
}
