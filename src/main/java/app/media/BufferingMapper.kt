/*
 * Turns one array of four buffer durations in milliseconds into a load control for ExoPlayer 2 or
 * Media3, and both handle bad values the same way.
 */
package app.media

// The load-control factory: the player's LoadControl from the configured buffer values (min, max, for playback,
// for playback after a rebuffer); values that the player refuses give its default.
class BufferingMapper {
    /**
     * The array needs at least four entries, since a shorter one throws an index error that is not
     * caught. Only the builder's IllegalArgumentException falls back to the default. For example,
     * [5000, 2000, 1000, 1000] has a max below the min, so the builder refuses it.
     */
    fun exoPlayerLoadControl(v: IntArray): com.google.android.exoplayer2.LoadControl = try {
        com.google.android.exoplayer2.DefaultLoadControl.Builder().setBufferDurationsMs(v[0], v[1], v[2], v[3]).build()
    } catch (e: IllegalArgumentException) {
        com.google.android.exoplayer2.DefaultLoadControl()
    }

    fun media3LoadControl(v: IntArray): androidx.media3.exoplayer.LoadControl = try {
        androidx.media3.exoplayer.DefaultLoadControl.Builder().setBufferDurationsMs(v[0], v[1], v[2], v[3]).build()
    } catch (e: IllegalArgumentException) {
        androidx.media3.exoplayer.DefaultLoadControl()
    }
}
