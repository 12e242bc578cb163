/*
 * Builds its SDK settings from the application context, not the context passed in.
 */
package config

import android.content.Context

class AppConfig(context: Context) {
    @JvmField
    val sdkSettings = SdkSettings(context.applicationContext)

    class SdkSettings(@JvmField val appContext: Context)
}
