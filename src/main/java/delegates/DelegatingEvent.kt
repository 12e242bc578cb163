package delegates

import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import playback.LoadInfo
import playback.MediaLoadInfo

// ExoPlayer's LoadEventInfo or MediaLoadData seen through the SDK's types.
class DelegatingEvent : LoadInfo, MediaLoadInfo {
    @JvmField var delegate: Any? = null

    override val bytesLoaded: Long get() = (delegate as? LoadEventInfo)?.bytesLoaded ?: 0L
    override val trackType: Int get() = (delegate as? MediaLoadData)?.trackType ?: -1
    override val bitrate: Int get() = (delegate as? MediaLoadData)?.trackFormat?.bitrate ?: -1
}
