/*
 * Carries the executor, device and connectivity access, stored preferences, crash reporter, SDK
 * components and clock as public fields; the class holds no logic of its own.
 */
package network

import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.crash.CrashReporter
import app.locator.DeviceSdk
import app.time.Clock
import java.util.concurrent.ExecutorService
import sdk.SdkComponents

class IpWatcher(
    @JvmField val executor: ExecutorService,
    @JvmField val deviceInfo: DeviceSdk,
    @JvmField val connectivity: ConnectivityManager,
    @JvmField val storage: SharedPreferences,
    @JvmField val reporter: CrashReporter,
    @JvmField val components: SdkComponents,
    @JvmField val clock: Clock
)
