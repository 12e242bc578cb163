/*
 * Answers the SDK's load-event questions from whatever object is set as delegate. Each getter
 * tries the ExoPlayer 2 type first and then the Media3 type.
 */
package delegates

import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import androidx.media3.exoplayer.source.LoadEventInfo as Media3LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData as Media3LoadData
import playback.LoadInfo
import playback.MediaLoadInfo

// ExoPlayer's or Media3's LoadEventInfo or MediaLoadData seen through the SDK's types.
class DelegatingEvent : LoadInfo, MediaLoadInfo {
    /**
     * Reassigned per event, so one instance can be reused; a null or unrelated delegate makes
     * every getter return its default.
     */
    @JvmField var delegate: Any? = null

    override val bytesLoaded: Long
        get() = (delegate as? LoadEventInfo)?.bytesLoaded ?: (delegate as? Media3LoadEventInfo)?.bytesLoaded ?: 0L
    /**
     * Returns -1 when the delegate is MediaLoadData of neither library; the bitrate getter also
     * returns -1 when trackFormat is null.
     */
    override val trackType: Int get() = (delegate as? MediaLoadData)?.trackType ?: (delegate as? Media3LoadData)?.trackType ?: -1
    override val bitrate: Int
        get() = (delegate as? MediaLoadData)?.trackFormat?.bitrate ?: (delegate as? Media3LoadData)?.trackFormat?.bitrate ?: -1
}
