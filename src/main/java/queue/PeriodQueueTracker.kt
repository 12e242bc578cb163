package queue

import analytics.EventCollector
import app.tasks.PeriodId
import collect.FixedList
import com.google.android.exoplayer2.Timeline
import player.PeriodInfo

// The media-period queue that the analytics collector tracks.
class PeriodQueueTracker {
    @JvmField
    var queue: Any? = null

    @JvmField
    var playingPeriod: Any? = null

    @JvmField
    var readingPeriod: PeriodId? = null

    @JvmField
    var currentPeriod: PeriodId? = null

    @JvmField
    var period: Any? = null

    @JvmField
    var timeline: Timeline? = null

    fun updateTimelines(timeline: Timeline) {
        this.timeline = timeline
    }

    companion object {
        // The playing period, else the queue's first entry.
        @JvmStatic
        fun findCurrentPeriod(playback: EventCollector.Playback, queue: FixedList?, playingPeriod: PeriodId?, period: PeriodInfo?): PeriodId? =
            playingPeriod ?: queue?.firstOrNull() as PeriodId?
    }
}
