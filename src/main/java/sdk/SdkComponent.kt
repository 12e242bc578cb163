/*
 * Owns one CrashReporter and, once initialize has stored a context, hands out context-bound
 * services and preferences backed by the sdk_preferences file. initialize must run first:
 * processEnvironment, settings and preferences dereference the context with !! and throw before it
 * has run. mapper is assigned from outside, and configMapper throws until that happens.
 */
package sdk

import android.app.ActivityManager
import android.content.Context
import app.crash.CrashReporter
import com.google.android.gms.internal.measurement.Q1_2
import secrets.SecretDecoder

// The SDK's process-wide parts, bound to the application context on initialize.
class SdkComponent {
    private var context: Context? = null
    private val crashReporter = CrashReporter()

    class ProcessEnvironment(@JvmField val context: Context) {
        @JvmField
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    @Synchronized
    fun initialize(context: Context) {
        // Only the first call takes effect and later contexts are ignored; @Synchronized stops two
        // first calls from both passing this check.
        if (this.context != null) return
        this.context = context
        // The reporter gets the same context and a fresh SecretDecoder.
        crashReporter.context = context
        crashReporter.secretDecoder = SecretDecoder()
    }

    /**
     * Builds a new ProcessEnvironment on each call, so the ActivityManager is looked up again
     * every time.
     */
    fun processEnvironment() = ProcessEnvironment(context!!)

    fun crashReporter(): CrashReporter = crashReporter

    // The SDK's own preferences.
    fun settings() = Q1_2(context!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE), null)

    // The config JSON mappers (r = measurement sections, s = config client), set by the service locator.
    @JvmField
    var mapper: io.sentry.internal.debugmeta.c_2? = null

    fun configMapper(): io.sentry.internal.debugmeta.c_2 = mapper!!

    /**
     * Opens the same preferences file as settings, wrapped in a PrefsWriter.
     */
    fun preferences() = prefs.PrefsWriter(context!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))

    companion object {
        // SdkHolder.storage uses the same name too, so both classes read and write one file.
        const val PREFERENCES = "sdk_preferences"
    }
}
