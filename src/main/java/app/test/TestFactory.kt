/*
 * Gathers the constructor-injected dependencies for building measurement tests. The properties
 * below create no new objects; they expose the same instances under other names. For example,
 * handlerThreadFactory is also debugMetaLoader and eventTracker, and bufferingMapper serves both
 * load-control names. Replacing one constructor argument therefore changes every alias of it. The
 * class is open, so it can be subclassed.
 */
package app.test

import android.content.Context
import android.telephony.TelephonyManager
import app.components.MeasurementComponents
import app.datasource.ComponentProvider
import app.locator.AppProcessInfo
import app.locator.DeviceSdk
import app.locator.LoggingThreadFactory
import app.locator.PermissionChecker
import app.media.BandwidthMapper
import app.media.BufferingMapper
import app.media.ErrorMapper
import app.media.PlaybackStateMapper
import app.network.EncoderParams
import app.playback.PlayerAnalyticsFactory
import app.playback.PlayerListenerFactory
import app.playback.PlayerProvider
import app.player.ExoPlayerVersionChecker
import app.time.Clock
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.ThreadFactory

// What the measurement tests are built from; JobFactory.testFactory makes one and shares it.
open class TestFactory(
    @JvmField val context: Context,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val uploadProviderFactory: MeasurementComponents,
    @JvmField val videoResourceGetterFactory: ComponentProvider,
    @JvmField val networkStateRepository: EncoderParams,
    @JvmField val telephonyManager: TelephonyManager?,
    @JvmField val deviceSdk: DeviceSdk,
    @JvmField val systemClockCompat: Clock,
    @JvmField val trafficStatTagger: c_2,
    @JvmField val appProcessInfo: AppProcessInfo,
    @JvmField val threadFactory: ThreadFactory,
    @JvmField val loggingThreadFactory: LoggingThreadFactory,
    @JvmField val handlerThreadFactory: c_2,
    @JvmField val playbackLibrarySelector: ExoPlayerVersionChecker,
    @JvmField val playbackStateMapper: PlaybackStateMapper,
    @JvmField val playerProvider: PlayerProvider,
    @JvmField val bandwidthMapper: BandwidthMapper,
    @JvmField val bufferingMapper: BufferingMapper,
    @JvmField val errorMapper: ErrorMapper,
    @JvmField val secondaryListenerFactory: PlayerListenerFactory,
    @JvmField val playerListenerFactory: PlayerListenerFactory,
    @JvmField val playerAnalyticsFactory: PlayerAnalyticsFactory
) {
    /**
     * The same Clock instance as systemClockCompat, assigned once at construction.
     */
    @JvmField
    val dateTimeRepository: Clock = systemClockCompat

    /**
     * The same object as uploadProviderFactory.
     */
    @JvmField
    val sharedData: MeasurementComponents = uploadProviderFactory

    // The speed-test runners' thread helper from the debug-meta holder.
    @JvmField
    val debugMetaLoader: c_2 = handlerThreadFactory
    /**
     * Returns deviceSdk itself.
     */
    val deviceService: DeviceSdk get() = deviceSdk

    // The video test's names for its parts (VideoMeasurementTask).
    val resolverDependencies: ComponentProvider get() = videoResourceGetterFactory
    val exoPlayerComponentFactory: PlayerProvider get() = playerProvider
    val exoPlayerSecondaryComponentFactory: PlayerAnalyticsFactory get() = playerAnalyticsFactory
    /**
     * Returns the same bufferingMapper as media3LoadControlFactory.
     */
    val exoPlayerLoadControlFactory: BufferingMapper get() = bufferingMapper
    /**
     * The two listener names map to two different constructor arguments: this one to
     * playerListenerFactory and media3ListenerFactory to secondaryListenerFactory.
     */
    val exoPlayerListenerFactory: PlayerListenerFactory get() = playerListenerFactory
    val media3ListenerFactory: PlayerListenerFactory get() = secondaryListenerFactory
    val playerTracker: PlaybackStateMapper get() = playbackStateMapper
    /**
     * The same object as debugMetaLoader.
     */
    val eventTracker: c_2 get() = handlerThreadFactory
    /**
     * Always null.
     */
    val media3Helper: Any? get() = null
    val media3LoadControlFactory: BufferingMapper get() = bufferingMapper
    /**
     * Returns bandwidthMapper.
     */
    val media3TrackSelectorFactory: BandwidthMapper get() = bandwidthMapper
}
