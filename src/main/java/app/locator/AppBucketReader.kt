/*
 * Reads the app's standby bucket from UsageStatsManager. A missing manager also gives -1.
 */
package app.locator

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

// The app's standby bucket, or -1 before Android 9.
class AppBucketReader(private val context: Context, private val deviceSdk: DeviceSdk) {
    fun bucket(): Int = if (deviceSdk.sdkInt < Build.VERSION_CODES.P) -1 else
        (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?)?.appStandbyBucket ?: -1
}
