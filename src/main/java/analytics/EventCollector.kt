/*
 * Keeps every event it is sent in an in-memory list in arrival order, and wraps the player to
 * expose its current timeline.
 */
package analytics

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import queue.PeriodQueueTracker

// The player's analytics collector: numbered events for its listeners.
open class EventCollector(@JvmField val playback: Playback, @JvmField val periodTracker: PeriodQueueTracker) {
    class Playback(private val player: Player) {
        fun currentTimeline(): Timeline = player.currentTimeline
    }

    /**
     * Each entry pairs an event id with its payload, and the list only grows.
     */
    private val events = ArrayList<Pair<Int, Any>>()

    /**
     * Gives milliseconds since boot, deep sleep included, so stamps stay ordered even if the wall
     * clock changes.
     */
    fun newEventStamp(): Long = android.os.SystemClock.elapsedRealtime()

    fun sendEvent(eventStamp: Long, eventId: Int, event: Any) {
        events.add(eventId to event)
    }

    /**
     * Does nothing here; subclasses override it to react.
     */
    open fun onSessionError(index: Int, periodId: MediaSource.MediaPeriodId?, error: Exception?) {}
}
