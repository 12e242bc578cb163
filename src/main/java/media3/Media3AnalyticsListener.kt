/*
 * Each Media3 callback turns its EventTime into a fresh EventTimeInfo through info and converts
 * the Media3 types into the SDK's own: DelegatingEvent wrappers, PlaybackSpeed, VideoFormatWrapper
 * or plain ints. It then calls the base class's overload for the same event, so the base class
 * never handles Media3 classes. Transfer callbacks carry no EventTime, and of those only network
 * byte counts are passed on.
 */
package media3

import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import delegates.DelegatingEvent
import java.io.IOException
import playback.AbstractAnalyticsListener
import playback.CountdownTimer
import playback.EventTimeInfo
import playback.PlaybackSpeed
import wrappers.VideoFormatWrapper

// Media3's AnalyticsListener: hands the playback events to the base listener as ExoPlayerAnalyticsListener does for
// ExoPlayer 2, and, as the data sources' TransferListener, each read from the network as it arrives.
class Media3AnalyticsListener(startTimer: CountdownTimer) : AbstractAnalyticsListener(startTimer), AnalyticsListener, TransferListener {
    override val TAG: String get() = "Media3AnalyticsListener"

    // Media3's track type for video
    override val videoTrackType: Int get() = 2

    /**
     * Overload resolution picks the base method because the first argument is an EventTimeInfo, so
     * these one-line forwards do not call themselves.
     */
    override fun onBandwidthEstimate(eventTime: EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) =
        onBandwidthEstimate(info(eventTime), totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)

    override fun onDroppedVideoFrames(eventTime: EventTime, droppedFrames: Int, elapsedMs: Long) =
        onDroppedVideoFrames(info(eventTime), droppedFrames, elapsedMs)

    override fun onIsPlayingChanged(eventTime: EventTime, isPlaying: Boolean) = onIsPlayingChanged(info(eventTime), isPlaying)

    /**
     * Media3's onIsLoadingChanged maps to the base class's onLoadingChanged.
     */
    override fun onIsLoadingChanged(eventTime: EventTime, isLoading: Boolean) = onLoadingChanged(info(eventTime), isLoading)

    /**
     * The MediaLoadData is handed over as the delegate of a new DelegatingEvent rather than being
     * copied field by field.
     */
    override fun onDownstreamFormatChanged(eventTime: EventTime, mediaLoadData: MediaLoadData) =
        onDownstreamFormatChanged(info(eventTime), DelegatingEvent().apply { delegate = mediaLoadData })

    /**
     * Each Media3 object gets its own DelegatingEvent; the IOException and wasCanceled pass
     * through unchanged.
     */
    override fun onLoadError(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) =
        onLoadError(info(eventTime), DelegatingEvent().apply { delegate = loadEventInfo }, DelegatingEvent().apply { delegate = mediaLoadData }, error, wasCanceled)

    /**
     * Only speed and pitch are copied into PlaybackSpeed.
     */
    override fun onPlaybackParametersChanged(eventTime: EventTime, playbackParameters: PlaybackParameters) =
        onPlaybackParametersChanged(info(eventTime), PlaybackSpeed(playbackParameters.speed, playbackParameters.pitch))

    override fun onPlaybackStateChanged(eventTime: EventTime, state: Int) = onPlaybackStateChanged(info(eventTime), state)

    /**
     * Only the PlaybackException's errorCode is passed on, not the exception itself.
     */
    override fun onPlayerError(eventTime: EventTime, error: PlaybackException) = onPlayerError(info(eventTime), error.errorCode)

    /**
     * Only the discontinuity reason is passed on; the old and new positions are dropped.
     */
    override fun onPositionDiscontinuity(eventTime: EventTime, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) =
        onPositionDiscontinuity(info(eventTime), reason)

    /**
     * When the output is not a Surface the cast yields null, so the base class receives either a
     * Surface or null.
     */
    override fun onRenderedFirstFrame(eventTime: EventTime, output: Any, renderTimeMs: Long) =
        onRenderedFirstFrame(info(eventTime), output as? android.view.Surface)

    /**
     * The initialization duration is dropped; the base class gets the decoder name and its
     * initialized timestamp.
     */
    override fun onVideoDecoderInitialized(eventTime: EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) =
        onVideoDecoderInitialized(info(eventTime), decoderName, initializedTimestampMs)

    override fun onVideoFrameProcessingOffset(eventTime: EventTime, totalProcessingOffsetUs: Long, frameCount: Int) =
        onVideoFrameProcessingOffset(info(eventTime), totalProcessingOffsetUs, frameCount)

    /**
     * The Format is wrapped in VideoFormatWrapper; the nullable decoder reuse evaluation is not
     * passed on.
     */
    override fun onVideoInputFormatChanged(eventTime: EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) =
        onVideoInputFormatChanged(info(eventTime), VideoFormatWrapper(format))

    /**
     * The VideoSize is split into width, height, unapplied rotation and pixel aspect ratio.
     */
    override fun onVideoSizeChanged(eventTime: EventTime, videoSize: VideoSize) =
        onVideoSizeChanged(info(eventTime), videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)

    /**
     * Transfer initializing, start and end do nothing; onBytesTransferred is the only transfer
     * callback that reports anything.
     */
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    /**
     * Reads from non-network sources, such as local files or caches, are not counted, so the
     * reported bytes are network traffic only.
     */
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        if (isNetwork) onBytesTransferred(bytesTransferred)
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    // Media3's EventTime as the SDK's snapshot (the timeline stays ExoPlayer 2's, so it is left out).
    private fun info(eventTime: EventTime) = EventTimeInfo().apply {
        // A new EventTimeInfo is made for each event, so the snapshots handed to the base class
        // are never shared between events.
        realtimeMs = eventTime.realtimeMs
        windowIndex = eventTime.windowIndex
        mediaPeriodId = eventTime.mediaPeriodId
        eventPlaybackPositionMs = eventTime.eventPlaybackPositionMs
        totalBufferedDurationMs = eventTime.totalBufferedDurationMs
    }
}
