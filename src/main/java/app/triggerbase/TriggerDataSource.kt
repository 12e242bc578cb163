/*
 * Turns events into trigger types and hands them to a volatile callback. start and stop are
 * synchronized and do nothing when repeated, because the monitor field records whether feeding is
 * on. Subclasses call fire for one-off events and change for states.
 */
package app.triggerbase

import app.domain.TriggerCallback
import app.monitor.TriggerMonitor
import app.system.SystemEvent
import app.trigger.TriggerType

// Tells its callback which trigger type each event means. While monitored it is fed: by the monitor's StateReceiver
// with the system events it takes, or, where a source overrides feed, by its own system callbacks.
open class TriggerDataSource(private val events: Set<SystemEvent> = emptySet()) {
    @Volatile
    private var callback: TriggerCallback? = null
    private var monitor: TriggerMonitor? = null
    /**
     * Last type given under each key; change locks on it.
     */
    private val states = HashMap<Any, TriggerType?>()

    fun callback(): TriggerCallback? = callback

    // Unregistering its triggers clears the callback: with no one to tell, the feed stops until it is monitored again.
    fun setCallback(callback: TriggerCallback?) {
        this.callback = callback
        if (callback == null) monitor?.let { stop(it) }
    }

    /**
     * By default an event is its own trigger type, kept only if it is in events; any other event
     * maps to null and fires nothing.
     */
    open fun typeFor(event: SystemEvent): TriggerType? = event.takeIf { it in events }

    open fun onEvent(event: SystemEvent) = fire(typeFor(event))

    /**
     * A null type, or a null callback, makes this a no-op.
     */
    fun fire(type: TriggerType?) {
        if (type != null) callback?.onTriggered(type)
    }

    // Fires type when it is not the last one given under key, so that a state trigger fires as its state begins.
    protected fun change(key: Any, type: TriggerType?) {
        // put returns the previous value, or null when the key is absent. Calling change(k,
        // WIFI_ON) twice fires once, and a later change(k, WIFI_OFF) fires again. A first null
        // type never fires.
        if (synchronized(states) { states.put(key, type) } != type) fire(type)
    }

    @Synchronized
    fun start(monitor: TriggerMonitor) {
        if (this.monitor != null) return
        this.monitor = monitor
        feed(monitor, true)
    }

    @Synchronized
    fun stop(monitor: TriggerMonitor) {
        if (this.monitor == null) return
        this.monitor = null
        feed(monitor, false)
    }

    protected open fun feed(monitor: TriggerMonitor, on: Boolean) {
        // A source with no events and no override of feed feeds nothing.
        if (events.isNotEmpty()) monitor.stateEvents(this, on)
    }
}
