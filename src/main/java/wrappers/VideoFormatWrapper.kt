/*
 * Copies the codec, size, bitrate and frame rate from either an ExoPlayer 2 Format or a Media3
 * Format into one shape. When the format's codecs string is null, the sample MIME type is used as
 * the codec instead.
 */
package wrappers

import com.google.android.exoplayer2.Format

// ExoPlayer's or Media3's Format seen through the values the video test keeps.
class VideoFormatWrapper(val codec: String?, val width: Int, val height: Int, val bitrate: Int, val frameRate: Float) {
    constructor(format: Format) : this(format.codecs ?: format.sampleMimeType, format.width, format.height, format.bitrate, format.frameRate)

    constructor(format: androidx.media3.common.Format) :
        this(format.codecs ?: format.sampleMimeType, format.width, format.height, format.bitrate, format.frameRate)
}
