/*
 * onDownstreamFormatChanged logs bitrate only when trackType is the video track.
 */
package playback

// The media that a load is for.
interface MediaLoadInfo {
    val trackType: Int
    val bitrate: Int
}
