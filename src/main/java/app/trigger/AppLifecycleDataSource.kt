/*
 * Reports app foreground, background and process-start changes by registering activity lifecycle
 * callbacks while the source is fed. A counter of started activities finds the first start and the
 * last stop. Every specific change is also fired as APP_STATE_CHANGED, so a trigger without a kind
 * sees all of them.
 */
package app.trigger

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.monitor.TriggerMonitor
import app.triggerbase.TriggerDataSource

// The app coming to the foreground (first started activity) or going to the background (last one stopped); the process
// start is told once, when the source is first fed in this process.
class AppLifecycleDataSource(@JvmField val context: Context) : TriggerDataSource() {
    /**
     * Counts activities now started. For example, two starts leave 2 and fire foreground only on
     * the first; one stop leaves 1 and fires nothing; the next stop reaches 0 and fires
     * background.
     */
    private var started = 0
    private var callbacks: Application.ActivityLifecycleCallbacks? = null
    /**
     * Set after the first feed with on true. The start is therefore posted once per instance of
     * this source, never again after a stop and restart.
     */
    private var processStartTold = false

    override fun feed(monitor: TriggerMonitor, on: Boolean) {
        // Turning off only unregisters the callbacks; the started counter keeps its value.
        if (!on) return stop(context)
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) changed(TriggerType.APP_IN_FOREGROUND)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) changed(TriggerType.APP_IN_BACKGROUND)
            }

            override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(callbacks)
        // Told once the registration that started the feed has given the source its callback.
        if (!processStartTold) Handler(Looper.getMainLooper()).post { changed(TriggerType.APP_PROCESS_STARTED) }
        processStartTold = true
    }

    private fun stop(context: Context) {
        // With no callbacks registered, stop only clears the field, so a second stop does nothing.
        callbacks?.let { (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(it) }
        callbacks = null
    }

    /**
     * The specific type goes first, then the generic one.
     */
    private fun changed(type: TriggerType) {
        fire(type)
        fire(TriggerType.APP_STATE_CHANGED)
    }
}
