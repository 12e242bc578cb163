/*
 * Starting or stopping a trigger is handed to its data source, with this monitor passed in.
 * Sources join or leave the broadcast feed through stateEvents. onEvent passes each SystemEvent
 * from the receiver to every source that has joined.
 */
package app.monitor

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.location.mapper.NotificationAudioHelper
import app.system.SystemEvent
import app.triggerbase.Trigger
import app.triggerbase.TriggerDataSource
import receivers.StateReceiver

// Starts and stops the feed of a trigger's data source. The sources that take broadcasts share the SDK's StateReceiver,
// registered while one of them is fed.
class TriggerMonitor(@JvmField val context: Context) {
    /**
     * Insertion-ordered, so events reach sources in the order they joined, and a source that joins
     * twice is held once. Every access synchronizes on this set.
     */
    private val fed = LinkedHashSet<TriggerDataSource>()
    private val receiver = StateReceiver(::onEvent)

    fun startMonitoring(trigger: Trigger) = trigger.dataSource.start(this)

    fun stopMonitoring(trigger: Trigger) = trigger.dataSource.stop(this)

    /**
     * Copies the set under the lock and dispatches outside it. A source can then call stateEvents
     * from its handler without a ConcurrentModificationException, and no callback runs while the
     * lock is held.
     */
    fun onEvent(event: SystemEvent) = synchronized(fed) { fed.toList() }.forEach { it.onEvent(event) }

    fun stateEvents(source: TriggerDataSource, on: Boolean) {
        synchronized(fed) {
            // Registers only on the first join, while the set is still empty, so one receiver
            // serves every source.
            if (on && fed.isEmpty()) {
                val filter = IntentFilter().apply { StateReceiver.ACTIONS.forEach { addAction(it) } }
                // From Android 13 a receiver registered at runtime must state whether it is
                // exported; older versions use the plain overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationAudioHelper.registerReceiver(context, receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(receiver, filter)
                }
            }
            // Unregisters only when a removal took a source out and left none, so a source that
            // never joined triggers nothing. For example, A and B join; when A leaves the receiver
            // stays registered, and when B leaves it is unregistered.
            if (on) fed.add(source) else if (fed.remove(source) && fed.isEmpty()) context.unregisterReceiver(receiver)
        }
    }
}
