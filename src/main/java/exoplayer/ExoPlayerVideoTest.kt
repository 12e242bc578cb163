/*
 * Fills in VideoPlayerTest's player hooks for ExoPlayer 2. The url decides which library must be
 * present. preparePlayer builds the player on the handler thread's looper, play loads a url and
 * starts it, and releasePlayer frees the player. preparePlayer must run before play, because play
 * does nothing while no player exists. After releasePlayer the test can call preparePlayer again.
 */
package exoplayer

import android.content.Context
import app.calendar.style.CalendarItemStyle
import app.dependency.DependenciesChecker
import app.device.TelephonyInfo
import app.media.BufferingMapper
import app.media.PlaybackStateMapper
import app.playback.PlayerAnalyticsFactory
import app.playback.PlayerListenerFactory
import app.playback.PlayerProvider
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.gms.internal.measurement.Q1_2
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.ThreadFactory
import libraries.ExoPlayerLibrary
import player.VideoPlayerTest
import videotest.ExoPlayerVersionChecker
import videotest.ResolvedUrl

// The video test played with ExoPlayer 2 (rendering to the test's surface); its analytics events reach the test through
// the listener factory's ExoPlayerAnalyticsListener, its bytes through the media sources of the secondary component factory.
class ExoPlayerVideoTest(
    context: Context,
    networkDetector: Q1_2,
    deviceSdk: TelephonyInfo,
    networkGenerationChecker: Any?,
    @JvmField val versionChecker: ExoPlayerVersionChecker,
    @JvmField val componentFactory: PlayerProvider,
    @JvmField val secondaryComponentFactory: PlayerAnalyticsFactory,
    @JvmField val loadControlFactory: BufferingMapper,
    clock: CalendarItemStyle,
    override val playerTracker: PlaybackStateMapper,
    threadFactory: ThreadFactory,
    override val eventTracker: c_2,
    @JvmField val listenerFactory: PlayerListenerFactory
) : VideoPlayerTest(context, networkDetector, deviceSdk, networkGenerationChecker, clock, threadFactory) {
    /**
     * Non-null only between preparePlayer and releasePlayer.
     */
    private var player: ExoPlayer? = null

    /**
     * Read on every access, not cached.
     */
    override val playerVersion: String get() = ExoPlayerVersionChecker.getExoPlayerVersion()

    /**
     * Matches substrings anywhere in the url, and .mpd is checked first. A url containing both
     * .mpd and .m3u8 needs DASH, one ending in master.m3u8 needs HLS, and a plain mp4 url falls
     * through to EXOPLAYER.
     */
    override fun getRequiredLibrary(url: ResolvedUrl): ExoPlayerLibrary = when {
        url.url.contains(".mpd") -> ExoPlayerLibrary.EXOPLAYER_DASH
        url.url.contains(".m3u8") -> ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE
        else -> ExoPlayerLibrary.EXOPLAYER
    }

    /**
     * Checks only the one library that this url needs.
     */
    override fun isLibraryAvailable(url: ResolvedUrl): Boolean = DependenciesChecker.isAvailable(getRequiredLibrary(url))

    override fun preparePlayer() {
        // Created first because the media source factory and the player's analytics take the same
        // listener object.
        val listener = listenerFactory.create(this)
        // The player is tied to the handler thread's looper, and ExoPlayer expects later calls on
        // that looper's thread. Its load control is built from the test's loadControlValues.
        player = componentFactory.create(context, handlerThread.looper, loadControlFactory.exoPlayerLoadControl(loadControlValues),
            secondaryComponentFactory.mediaSourceFactory(context, listener)).also {
            // The cast throws ClassCastException if the factory's listener is not an
            // AnalyticsListener.
            it.addAnalyticsListener(listener as AnalyticsListener)
            // Video goes to the test's surface from the start.
            it.setVideoSurface(surface)
        }
    }

    override fun play(url: String) {
        // Returns silently when preparePlayer has not run or the player was released.
        val p = player ?: return
        p.setMediaItem(MediaItem.fromUri(url))
        p.prepare()
        // playWhenReady starts playback as soon as the player is ready, so no separate start call
        // is needed.
        p.playWhenReady = true
    }

    override fun releasePlayer() {
        player?.release()
        // Cleared so that a second release does nothing and play returns early.
        player = null
    }
}
