/*
 * Subclasses supply TAG and the video track type, and each method turns one playback event into
 * one call on the VideoPlayerTest it holds (typed as CountdownTimer), which keeps all timings and
 * the event log. Events tied to a track count only for the video track. Load start, finish and
 * cancel, the old player-state callback and frame-offset reports do nothing here, because bytes
 * come through onBytesTransferred and state through onPlaybackStateChanged. eventTime is never
 * read.
 */
package playback

import android.view.Surface
import java.io.IOException
import wrappers.VideoFormatWrapper

// The player-independent side of the analytics listeners: hands each event on to the video test.
abstract class AbstractAnalyticsListener(@JvmField val startTimer: CountdownTimer) {
    abstract val TAG: String

    /**
     * Decoder, input-format and downstream-format events for any other track type are dropped.
     */
    abstract val videoTrackType: Int

    /**
     * Only the bitrate estimate is passed on; load time and byte totals are ignored.
     */
    fun onBandwidthEstimate(eventTime: EventTimeInfo, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) =
        startTimer.onBandwidthEstimate(bitrateEstimate)

    fun onDroppedVideoFrames(eventTime: EventTimeInfo, droppedFrames: Int, elapsedMs: Long) =
        startTimer.onDroppedFrames(droppedFrames)

    fun onIsPlayingChanged(eventTime: EventTimeInfo, isPlaying: Boolean) = startTimer.onPlayingChanged(isPlaying)

    fun onDecoderInitialized(eventTime: EventTimeInfo, trackType: Int, decoderName: String, initializedTimestampMs: Long) {
        if (trackType == videoTrackType) startTimer.addEvent("DECODER_INITIALIZED", decoderName)
    }

    /**
     * Goes through onVideoInputFormatChanged, so it is logged like a direct video format event.
     */
    fun onDecoderInputFormatChanged(eventTime: EventTimeInfo, trackType: Int, format: VideoFormatWrapper) {
        if (trackType == videoTrackType) onVideoInputFormatChanged(eventTime, format)
    }

    fun onDownstreamFormatChanged(eventTime: EventTimeInfo, mediaLoadData: MediaLoadInfo) {
        if (mediaLoadData.trackType == videoTrackType) startTimer.addEvent("DOWNSTREAM_FORMAT", mediaLoadData.bitrate)
    }

    /**
     * Starts of loads are not logged.
     */
    fun onLoadStarted(eventTime: EventTimeInfo, loadEventInfo: LoadInfo, mediaLoadData: MediaLoadInfo) {}

    // The bytes of a load are counted as they arrive (onBytesTransferred), not when it ends.
    fun onLoadCanceled(eventTime: EventTimeInfo, loadEventInfo: LoadInfo, mediaLoadData: MediaLoadInfo) {}

    fun onLoadCompleted(eventTime: EventTimeInfo, loadEventInfo: LoadInfo, mediaLoadData: MediaLoadInfo) {}

    // The player's data sources hand on each read from the network.
    fun onBytesTransferred(bytes: Int) = startTimer.onBytesLoaded(bytes.toLong())

    /**
     * Only the message is logged; the test keeps running, and wasCanceled is ignored.
     */
    fun onLoadError(
        eventTime: EventTimeInfo, loadEventInfo: LoadInfo, mediaLoadData: MediaLoadInfo, error: IOException, wasCanceled: Boolean
    ) = startTimer.addEvent("LOAD_ERROR", error.message)

    fun onLoadingChanged(eventTime: EventTimeInfo, isLoading: Boolean) = startTimer.addEvent("LOADING", isLoading)

    fun onPlaybackParametersChanged(eventTime: EventTimeInfo, playbackSpeed: PlaybackSpeed) =
        startTimer.addEvent("PLAYBACK_SPEED", playbackSpeed.speed)

    fun onPlaybackStateChanged(eventTime: EventTimeInfo, state: Int) = startTimer.onPlaybackState(state)

    // The same change also arrives through onPlaybackStateChanged, which counts it.
    fun onPlayerStateChanged(eventTime: EventTimeInfo, playbackState: Int) {}

    /**
     * A player error ends the test.
     */
    fun onPlayerError(eventTime: EventTimeInfo, errorCode: Int) = startTimer.onPlayerError(errorCode)

    /**
     * Only seeks are timed; the test ends a seek at the next state that is not buffering.
     */
    fun onPositionDiscontinuity(eventTime: EventTimeInfo, reason: Int) {
        if (reason == DISCONTINUITY_REASON_SEEK) startTimer.onSeekStarted()
    }

    fun onRenderedFirstFrame(eventTime: EventTimeInfo, surface: Surface?) = startTimer.onFirstFrame()

    fun onVideoDecoderInitialized(eventTime: EventTimeInfo, decoderName: String, initializedTimestampMs: Long) =
        startTimer.addEvent("VIDEO_DECODER_INITIALIZED", decoderName)

    /**
     * Frame processing offsets are not measured.
     */
    fun onVideoFrameProcessingOffset(eventTime: EventTimeInfo, totalProcessingOffsetUs: Long, frameCount: Int) {}

    /**
     * The test keeps the previous width and height when the format gives 0 or less.
     */
    fun onVideoInputFormatChanged(eventTime: EventTimeInfo, format: VideoFormatWrapper) =
        startTimer.onVideoFormat(format.codec, format.width, format.height, format.bitrate, format.frameRate)

    fun onVideoSizeChanged(eventTime: EventTimeInfo, width: Int, height: Int, unappliedRotationDegrees: Int, pixelRatio: Float) =
        startTimer.onVideoSize(width, height)

    companion object {
        // Compared against the reason the player passes to onPositionDiscontinuity.
        const val DISCONTINUITY_REASON_SEEK = 1
    }
}
