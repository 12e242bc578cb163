package app.trigger

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.triggerbase.TriggerDataSource

// The app coming to the foreground (first started activity) or going to the background (last one stopped).
class AppLifecycleDataSource(@JvmField val context: Context) : TriggerDataSource() {
    private var started = 0
    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    @Synchronized
    override fun start(context: Context) {
        if (callbacks != null) return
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
    }

    @Synchronized
    override fun stop(context: Context) {
        callbacks?.let { (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(it) }
        callbacks = null
    }

    private fun changed(type: TriggerType) {
        fire(type)
        fire(TriggerType.APP_STATE_CHANGED)
    }
}
