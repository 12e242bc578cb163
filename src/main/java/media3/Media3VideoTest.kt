package media3

import android.content.Context
import app.calendar.style.CalendarItemStyle
import app.dependency.DependenciesChecker
import app.device.TelephonyInfo
import com.google.android.gms.internal.measurement.Q1_2
import java.util.concurrent.ThreadFactory
import libraries.Media3Library
import player.VideoPlayerTest
import videotest.ResolvedUrl

// The video test for Media3. Media3 is not in this build, so the test ends as LIBRARY_UNAVAILABLE.
class Media3VideoTest(
    context: Context,
    networkDetector: Q1_2,
    deviceSdk: TelephonyInfo,
    networkGenerationChecker: Any?,
    @JvmField val versionChecker: Media3VersionChecker,
    @JvmField val helper: Any?,
    @JvmField val loadControlFactory: Any?,
    @JvmField val trackSelectorFactory: Any?,
    clock: CalendarItemStyle,
    @JvmField val playerTracker: Any?,
    threadFactory: ThreadFactory,
    @JvmField val eventTracker: Any?,
    @JvmField val listenerFactory: Any?
) : VideoPlayerTest(context, networkDetector, deviceSdk, networkGenerationChecker, clock, threadFactory) {
    override val playerVersion: String get() = Media3VersionChecker.getMedia3Version()

    override fun getRequiredLibrary(url: ResolvedUrl): Media3Library = when {
        url.url.contains(".mpd") -> Media3Library.MEDIA3_DASH
        url.url.contains(".m3u8") -> Media3Library.MEDIA3_HLS
        else -> Media3Library.MEDIA3
    }

    override fun isLibraryAvailable(url: ResolvedUrl): Boolean = false

    override fun preparePlayer() {}

    override fun play(url: String) {}

    override fun releasePlayer() {}
}
