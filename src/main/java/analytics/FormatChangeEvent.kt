package analytics

import codec.ReuseEvaluation
import player.TrackFormat

// A renderer's input-format change (kind 1 video, 0 audio) at an event time.
class FormatChangeEvent(
    @JvmField val eventTime: Any?,
    @JvmField val format: TrackFormat?,
    @JvmField val reuseEvaluation: ReuseEvaluation?,
    @JvmField val kind: Int
)
