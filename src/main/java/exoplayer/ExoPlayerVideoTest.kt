package exoplayer

import android.content.Context
import app.calendar.style.CalendarItemStyle
import app.dependency.DependenciesChecker
import app.device.TelephonyInfo
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.gms.internal.measurement.Q1_2
import com.raltatia.sdk.common.measurements.videotest.exoplayer.ExoPlayerAnalyticsListener
import java.util.concurrent.ThreadFactory
import libraries.ExoPlayerLibrary
import player.VideoPlayerTest
import videotest.ExoPlayerVersionChecker
import videotest.ResolvedUrl

// The video test played with ExoPlayer 2; its analytics events reach the test through ExoPlayerAnalyticsListener.
class ExoPlayerVideoTest(
    context: Context,
    networkDetector: Q1_2,
    deviceSdk: TelephonyInfo,
    networkGenerationChecker: Any?,
    @JvmField val versionChecker: ExoPlayerVersionChecker,
    @JvmField val componentFactory: Any?,
    @JvmField val secondaryComponentFactory: Any?,
    @JvmField val loadControlFactory: Any?,
    clock: CalendarItemStyle,
    @JvmField val playerTracker: Any?,
    threadFactory: ThreadFactory,
    @JvmField val eventTracker: Any?,
    @JvmField val listenerFactory: Any?
) : VideoPlayerTest(context, networkDetector, deviceSdk, networkGenerationChecker, clock, threadFactory) {
    private var player: ExoPlayer? = null

    override val playerVersion: String get() = ExoPlayerVersionChecker.getExoPlayerVersion()

    override fun getRequiredLibrary(url: ResolvedUrl): ExoPlayerLibrary = when {
        url.url.contains(".mpd") -> ExoPlayerLibrary.EXOPLAYER_DASH
        url.url.contains(".m3u8") -> ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE
        else -> ExoPlayerLibrary.EXOPLAYER
    }

    override fun isLibraryAvailable(url: ResolvedUrl): Boolean = DependenciesChecker.isAvailable(getRequiredLibrary(url))

    override fun preparePlayer() {
        val v = loadControlValues
        val loadControl = try {
            DefaultLoadControl.Builder().setBufferDurationsMs(v[0], v[1], v[2], v[3]).build()
        } catch (e: IllegalArgumentException) {
            DefaultLoadControl()
        }
        player = ExoPlayer.Builder(context).setLoadControl(loadControl).setLooper(handlerThread.looper).build()
            .also { it.addAnalyticsListener(ExoPlayerAnalyticsListener(this)) }
    }

    override fun play(url: String) {
        val p = player ?: return
        p.setMediaItem(MediaItem.fromUri(url))
        p.prepare()
        p.playWhenReady = true
    }

    override fun releasePlayer() {
        player?.release()
        player = null
    }
}
