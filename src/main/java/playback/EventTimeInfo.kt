/*
 * A mutable holder filled for each event; the listeners in this package receive it but pass none
 * of its fields on.
 */
package playback

import timeline.ExoTimeline

// The player's time and position when an analytics event happened.
class EventTimeInfo {
    @JvmField var realtimeMs = 0L
    @JvmField var timeline: ExoTimeline? = null
    @JvmField var windowIndex = 0
    @JvmField var mediaPeriodId: Any? = null
    @JvmField var eventPlaybackPositionMs = 0L
    @JvmField var totalBufferedDurationMs = 0L
}
