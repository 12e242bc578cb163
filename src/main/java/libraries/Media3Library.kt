/*
 * Uses the same probe scheme as the ExoPlayer list, naming the androidx.media3 core, DASH and HLS
 * classes.
 */
package libraries

// Media3 modules that the video test probes for on the class path.
enum class Media3Library(val className: String) {
    MEDIA3("androidx.media3.exoplayer.ExoPlayer"),
    MEDIA3_DASH("androidx.media3.exoplayer.dash.DashMediaSource"),
    MEDIA3_HLS("androidx.media3.exoplayer.hls.HlsMediaSource")
}
