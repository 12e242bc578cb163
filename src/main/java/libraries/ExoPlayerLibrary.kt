/*
 * Each constant holds a fully qualified class name, so a lookup by that name tells whether the
 * module is present.
 */
package libraries

// ExoPlayer 2 modules that the video test probes for on the class path.
enum class ExoPlayerLibrary(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS_MEDIA_SOURCE("com.google.android.exoplayer2.source.hls.HlsMediaSource")
}
