/*
 * Turns the player's integer state into a label; any value outside 1 to 4, such as 0 or 5, gives
 * UNKNOWN.
 */
package app.media

// The player tracker: names the player's playback states (Player.STATE_*, the same in ExoPlayer and Media3).
class PlaybackStateMapper {
    fun map(state: Int): String = when (state) {
        1 -> "IDLE"
        2 -> "BUFFERING"
        3 -> "READY"
        4 -> "ENDED"
        else -> "UNKNOWN"
    }
}
