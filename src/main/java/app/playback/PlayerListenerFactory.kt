/*
 * Picks the analytics listener by kind, and each call creates a new listener bound to the given
 * timer.
 */
package app.playback

import app.player.ExoPlayerVersionChecker
import com.raltatia.sdk.common.measurements.videotest.exoplayer.ExoPlayerAnalyticsListener
import media3.Media3AnalyticsListener
import playback.AbstractAnalyticsListener
import playback.CountdownTimer

// The analytics listener that hands a player's events to the video test: kind 0 ExoPlayer's, kind 1 Media3's.
class PlayerListenerFactory(@JvmField val versionChecker: ExoPlayerVersionChecker, @JvmField val kind: Int) {
    fun create(test: CountdownTimer): AbstractAnalyticsListener =
        if (kind == 1) Media3AnalyticsListener(test) else ExoPlayerAnalyticsListener(test)
}
