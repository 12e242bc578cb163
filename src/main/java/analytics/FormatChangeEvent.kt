package analytics

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation

// A renderer's input-format change (kind 1 video, 0 audio) at an event time.
class FormatChangeEvent(
    @JvmField val eventTime: Any?,
    @JvmField val format: Format?,
    @JvmField val reuseEvaluation: DecoderReuseEvaluation?,
    @JvmField val kind: Int
)
