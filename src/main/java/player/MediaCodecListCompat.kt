/*
 * Gives the number of codecs, each one's MediaCodecInfo by index and a disabled flag, plus two
 * checks on secure decoding for a MIME type and its codec capabilities.
 */
package player

import android.media.MediaCodecInfo

// ExoPlayer's MediaCodecList access as the merged classes implement it.
interface MediaCodecListCompat {
    fun isDisabled(): Boolean
    fun getCodecCount(): Int
    fun getCodecInfo(index: Int): MediaCodecInfo
    fun supportsSecureAvc(feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean
    fun isSecureDecoderRequired(mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean
}
