/*
 * Holds the period queue, the ids of the playing, reading and current periods, and the latest
 * timeline for analytics. updateTimelines replaces only the timeline.
 */
package queue

import analytics.EventCollector
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.common.collect.ImmutableList
// The media-period queue that the analytics collector tracks.
class PeriodQueueTracker {
    @JvmField
    var queue: Any? = null

    @JvmField
    var playingPeriod: Any? = null

    @JvmField
    var readingPeriod: MediaSource.MediaPeriodId? = null

    @JvmField
    var currentPeriod: MediaSource.MediaPeriodId? = null

    @JvmField
    var period: Any? = null

    @JvmField
    var timeline: Timeline? = null

    fun updateTimelines(timeline: Timeline) {
        this.timeline = timeline
    }

    /**
     * findCurrentPeriod returns null when there is no playing period and the queue is null or
     * empty. Queue entries are cast to MediaPeriodId.
     */
    companion object {
        // The playing period, else the queue's first entry.
        @JvmStatic
        fun findCurrentPeriod(playback: EventCollector.Playback, queue: ImmutableList<*>?, playingPeriod: MediaSource.MediaPeriodId?, period: Timeline.Period?): MediaSource.MediaPeriodId? =
            playingPeriod ?: queue?.firstOrNull() as MediaSource.MediaPeriodId?
    }
}
