package app.triggerbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.domain.TriggerCallback
import app.trigger.TriggerType

// Watches broadcasts while monitored and tells its callback which trigger type each one means.
open class TriggerDataSource(private val actions: Map<String, TriggerType> = emptyMap()) {
    @Volatile
    private var callback: TriggerCallback? = null
    private var receiver: BroadcastReceiver? = null

    fun callback(): TriggerCallback? = callback

    fun setCallback(callback: TriggerCallback?) {
        this.callback = callback
    }

    open fun typeFor(intent: Intent): TriggerType? = actions[intent.action]

    fun fire(type: TriggerType?) {
        if (type != null) callback?.onTriggered(type)
    }

    @Synchronized
    open fun start(context: Context) {
        if (receiver != null || actions.isEmpty()) return
        val filter = IntentFilter().apply { actions.keys.forEach { addAction(it) } }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = fire(typeFor(intent))
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    @Synchronized
    open fun stop(context: Context) {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
