/*
 * Runs the video test on a Media3 ExoPlayer. preparePlayer builds the player with the test's load
 * control, track selector, looper and surface, and with one Media3AnalyticsListener that serves as
 * both the analytics listener and every data source's transfer listener. play loads a URL and
 * starts it, and releasePlayer frees the player. play does nothing until preparePlayer has run, or
 * once releasePlayer has run.
 */
package media3

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.calendar.style.CalendarItemStyle
import app.dependency.DependenciesChecker
import app.device.TelephonyInfo
import app.media.BandwidthMapper
import app.media.BufferingMapper
import app.media.PlaybackStateMapper
import app.playback.PlayerListenerFactory
import com.google.android.gms.internal.measurement.Q1_2
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.ThreadFactory
import libraries.Media3Library
import player.VideoPlayerTest
import videotest.ResolvedUrl

// The video test played with Media3 (rendering to the test's surface); its analytics events and its bytes reach the
// test through the listener factory's Media3AnalyticsListener.
class Media3VideoTest(
    context: Context,
    networkDetector: Q1_2,
    deviceSdk: TelephonyInfo,
    networkGenerationChecker: Any?,
    @JvmField val versionChecker: Media3VersionChecker,
    @JvmField val helper: Any?,
    @JvmField val loadControlFactory: BufferingMapper,
    @JvmField val trackSelectorFactory: BandwidthMapper,
    clock: CalendarItemStyle,
    override val playerTracker: PlaybackStateMapper,
    threadFactory: ThreadFactory,
    override val eventTracker: c_2,
    @JvmField val listenerFactory: PlayerListenerFactory
) : VideoPlayerTest(context, networkDetector, deviceSdk, networkGenerationChecker, clock, threadFactory) {
    private var player: ExoPlayer? = null

    /**
     * Read from Media3VersionChecker on every access.
     */
    override val playerVersion: String get() = Media3VersionChecker.getMedia3Version()

    /**
     * The module is chosen by substring, and '.mpd' is tested first, so a URL containing '.mpd'
     * anywhere, even in its query, needs DASH. For example, 'a.m3u8?x=.mpd' gives MEDIA3_DASH.
     */
    override fun getRequiredLibrary(url: ResolvedUrl): Media3Library = when {
        url.url.contains(".mpd") -> Media3Library.MEDIA3_DASH
        url.url.contains(".m3u8") -> Media3Library.MEDIA3_HLS
        else -> Media3Library.MEDIA3
    }

    override fun isLibraryAvailable(url: ResolvedUrl): Boolean = DependenciesChecker.isAvailable(getRequiredLibrary(url))

    override fun preparePlayer() {
        // The factory's result is cast, so it must be a Media3AnalyticsListener, or this throws
        // ClassCastException before any player exists.
        val listener = listenerFactory.create(this) as Media3AnalyticsListener
        // The player gets handlerThread's looper, so it must be called on that thread and its
        // listener events arrive there, not on the caller's thread.
        player = ExoPlayer.Builder(context).setLoadControl(loadControlFactory.media3LoadControl(loadControlValues))
            .setTrackSelector(trackSelectorFactory.media3TrackSelector(context)).setLooper(handlerThread.looper)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context).setTransferListener(listener)))
            .build().also {
                // Registering the same listener here as on the data sources above sends both
                // playback events and byte counts to one object.
                it.addAnalyticsListener(listener)
                it.setVideoSurface(surface)
            }
    }

    override fun play(url: String) {
        player?.run {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            play()
        }
    }

    override fun releasePlayer() {
        // player is cleared even when it was already null, so a second release does nothing.
        player?.release().also { player = null }
    }
}
