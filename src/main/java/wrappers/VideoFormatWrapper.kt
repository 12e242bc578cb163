package wrappers

import com.google.android.exoplayer2.Format

// ExoPlayer's Format seen through the values the video test keeps.
class VideoFormatWrapper(@JvmField val format: Format) {
    val codec: String? get() = format.codecs ?: format.sampleMimeType
    val width: Int get() = format.width
    val height: Int get() = format.height
    val bitrate: Int get() = format.bitrate
    val frameRate: Float get() = format.frameRate
}
