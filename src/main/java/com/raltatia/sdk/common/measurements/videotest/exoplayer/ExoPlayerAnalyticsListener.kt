/*
 * Adapts ExoPlayer's AnalyticsListener callbacks to the measurement's base listener. Each callback
 * the measurement needs turns ExoPlayer's EventTime into an EventTimeInfo through getEventTime,
 * wraps loads, media data and formats in SDK types, and calls the base class overload of the same
 * name; the others have empty bodies and drop their event. The countdown timer from the
 * constructor goes straight to AbstractAnalyticsListener. The conversion helpers sit in the
 * companion object, keep no state and build new objects for every event, so the player may call
 * them in any order.
 */
package com.raltatia.sdk.common.measurements.videotest.exoplayer

import timeline.ExoTimeline

import android.view.Surface

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.analytics.AnalyticsListener.Events
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize

import delegates.DelegatingEvent

import java.io.IOException
import java.util.Objects

import playback.AbstractAnalyticsListener
import playback.CountdownTimer
import playback.EventTimeInfo
import playback.LoadInfo
import playback.MediaLoadInfo
import playback.PlaybackSpeed

import wrappers.VideoFormatWrapper

/**
 * Implements ExoPlayer's AnalyticsListener and forwards the playback events the measurement
 * uses to the base listener, converted to the SDK's own types.
 */
open class ExoPlayerAnalyticsListener(startTimer: CountdownTimer) :
    AbstractAnalyticsListener(startTimer), AnalyticsListener {

    /**
     * Audio attribute changes are dropped: the body is empty, so nothing reaches the base
     * listener.
     */
    override fun onAudioAttributesChanged(eventTime: EventTime, audioAttributes: AudioAttributes) {
    }

    override fun onAudioCodecError(eventTime: EventTime, audioCodecError: Exception) {
    }

    @Deprecated("Deprecated in Java")
    override fun onAudioDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long
    ) {
    }

    /**
     * Neither audio decoder initialization overload forwards; only the video decoder callback
     * passes a decoder name on to the base class.
     */
    override fun onAudioDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
    }

    override fun onAudioDecoderReleased(eventTime: EventTime, decoderName: String) {
    }

    override fun onAudioDisabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
    }

    override fun onAudioEnabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
    }

    @Deprecated("Deprecated in Java")
    override fun onAudioInputFormatChanged(eventTime: EventTime, format: Format) {
    }

    override fun onAudioInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
    }

    override fun onAudioPositionAdvancing(eventTime: EventTime, playoutStartSystemTimeMs: Long) {
    }

    override fun onAudioSessionIdChanged(eventTime: EventTime, audioSessionId: Int) {
    }

    override fun onAudioSinkError(eventTime: EventTime, audioSinkError: Exception) {
    }

    /**
     * Audio underruns are dropped here; the frame figures that are forwarded come from
     * onDroppedVideoFrames instead.
     */
    override fun onAudioUnderrun(
        eventTime: EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
    }

    override fun onAvailableCommandsChanged(eventTime: EventTime, commands: Player.Commands) {
    }

    override fun onBandwidthEstimate(
        eventTime: EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
        // This resolves to the base class overload taking EventTimeInfo, not to this method,
        // because getEventTime changes the first argument's type; passing eventTime unconverted
        // would call this method again until the stack overflows.
        onBandwidthEstimate(
            getEventTime(eventTime),
            totalLoadTimeMs,
            totalBytesLoaded,
            bitrateEstimate
        )
    }

    override fun onCues(eventTime: EventTime, cues: CueGroup) {
    }

    @Deprecated("Deprecated in Java")
    override fun onCues(eventTime: EventTime, cues: List<com.google.android.exoplayer2.text.Cue>) {}

    /**
     * Not marked override, so it implements no AnalyticsListener method; it forwards to the base
     * only when some code calls it with an ExoPlayer EventTime.
     */
    open fun onDecoderInitialized(
        eventTime: EventTime,
        trackType: Int,
        decoderName: String,
        initializedTimestampMs: Long
    ) = onDecoderInitialized(getEventTime(eventTime), trackType, decoderName, initializedTimestampMs)

    /**
     * Also not an override; the format is wrapped in a VideoFormatWrapper whatever trackType
     * holds, since no check on the track type is made here.
     */
    open fun onDecoderInputFormatChanged(
        eventTime: EventTime,
        trackType: Int,
        format: Format
    ) = onDecoderInputFormatChanged(
        getEventTime(eventTime), trackType, getVideoFormat(format)
    )

    override fun onDeviceInfoChanged(eventTime: EventTime, deviceInfo: DeviceInfo) {
    }

    override fun onDeviceVolumeChanged(eventTime: EventTime, volume: Int, muted: Boolean) {
    }

    /**
     * Each downstream format change gets a new DelegatingEvent around mediaLoadData, so the base
     * class sees the ExoPlayer object only through the MediaLoadInfo type.
     */
    override fun onDownstreamFormatChanged(
        eventTime: EventTime,
        mediaLoadData: MediaLoadData
    ) = onDownstreamFormatChanged(getEventTime(eventTime), getMediaLoadData(mediaLoadData))

    override fun onDrmKeysLoaded(eventTime: EventTime) {
    }

    override fun onDrmKeysRemoved(eventTime: EventTime) {
    }

    override fun onDrmKeysRestored(eventTime: EventTime) {
    }

    @Deprecated("Deprecated in Java")
    override fun onDrmSessionAcquired(eventTime: EventTime) {
    }

    override fun onDrmSessionAcquired(eventTime: EventTime, state: Int) {
    }

    override fun onDrmSessionManagerError(eventTime: EventTime, error: Exception) {
    }

    override fun onDrmSessionReleased(eventTime: EventTime) {
    }

    override fun onDroppedVideoFrames(eventTime: EventTime, droppedFrames: Int, elapsedMs: Long) {
        // Counts pass through as reported, e.g. 5 frames over 1000 ms arrive as 5 and 1000; any
        // rate is left to the base class.
        onDroppedVideoFrames(getEventTime(eventTime), droppedFrames, elapsedMs)
    }

    /**
     * The batched onEvents callback is ignored; forwarded events arrive through their own
     * per-event callbacks instead.
     */
    override fun onEvents(player: Player, events: Events) {
    }

    override fun onIsLoadingChanged(eventTime: EventTime, isLoading: Boolean) {
    }

    override fun onIsPlayingChanged(eventTime: EventTime, isPlaying: Boolean) {
        onIsPlayingChanged(getEventTime(eventTime), isPlaying)
    }

    /**
     * Cancelled, completed, failed and started loads take the same path: the event time,
     * LoadEventInfo and MediaLoadData are each converted, then the base overload is called.
     */
    override fun onLoadCanceled(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) = onLoadCanceled(
        getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData)
    )

    override fun onLoadCompleted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) = onLoadCompleted(
        getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData)
    )

    /**
     * The IOException and the wasCanceled flag pass through untouched; only the ExoPlayer objects
     * are wrapped.
     */
    override fun onLoadError(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) = onLoadError(
        getEventTime(eventTime),
        getEventInfo(loadEventInfo),
        getMediaLoadData(mediaLoadData),
        error,
        wasCanceled
    )

    override fun onLoadStarted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) = onLoadStarted(
        getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData)
    )

    /**
     * This loading callback forwards, while onIsLoadingChanged above has an empty body.
     */
    override fun onLoadingChanged(eventTime: EventTime, isLoading: Boolean) = onLoadingChanged(
        getEventTime(eventTime), isLoading
    )

    override fun onMaxSeekToPreviousPositionChanged(
        eventTime: EventTime,
        maxSeekToPreviousPositionMs: Long
    ) {
    }

    override fun onMediaItemTransition(
        eventTime: EventTime,
        mediaItem: MediaItem?,
        reason: Int
    ) {
    }

    override fun onMediaMetadataChanged(eventTime: EventTime, mediaMetadata: MediaMetadata) {
    }

    override fun onMetadata(eventTime: EventTime, metadata: Metadata) {
    }

    override fun onPlayWhenReadyChanged(
        eventTime: EventTime,
        playWhenReady: Boolean,
        reason: Int
    ) {
    }

    /**
     * Only speed and pitch are copied into a new PlaybackSpeed; speed 1.5 with pitch 1.0 reaches
     * the base as PlaybackSpeed(1.5, 1.0).
     */
    override fun onPlaybackParametersChanged(
        eventTime: EventTime,
        playbackParameters: PlaybackParameters
    ) = onPlaybackParametersChanged(
        getEventTime(eventTime),
        PlaybackSpeed(playbackParameters.speed, playbackParameters.pitch)
    )

    /**
     * The state integer is forwarded as ExoPlayer gives it, with no mapping to other values.
     */
    override fun onPlaybackStateChanged(eventTime: EventTime, state: Int) =
        onPlaybackStateChanged(
            getEventTime(eventTime), state
        )

    override fun onPlaybackSuppressionReasonChanged(eventTime: EventTime, reason: Int) {
    }

    /**
     * Not an override. A null error makes requireNonNull throw NullPointerException, so nothing
     * reaches the base; otherwise the base is called with the fixed value 1.
     */
    open fun onPlayerError(eventTime: EventTime, error: ExoPlaybackException?) {
        val eventTimeInfo = getEventTime(eventTime)
        Objects.requireNonNull(error)
        onPlayerError(eventTimeInfo, 1)
    }

    override fun onPlayerError(eventTime: EventTime, error: PlaybackException) {
        // The base receives ExoPlayer's numeric errorCode, not the exception itself.
        onPlayerError(getEventTime(eventTime), error.errorCode)
    }

    /**
     * Error changes, including a change back to null, are not forwarded; errors reach the base
     * only through onPlayerError.
     */
    override fun onPlayerErrorChanged(eventTime: EventTime, error: PlaybackException?) {
    }

    override fun onPlayerReleased(eventTime: EventTime) {
    }

    /**
     * playWhenReady is dropped; only the playback state goes on to the base.
     */
    override fun onPlayerStateChanged(
        eventTime: EventTime,
        playWhenReady: Boolean,
        playbackState: Int
    ) = onPlayerStateChanged(getEventTime(eventTime), playbackState)

    override fun onPlaylistMetadataChanged(
        eventTime: EventTime,
        playlistMetadata: MediaMetadata
    ) {
    }

    /**
     * This four-argument callback is empty; only the reason-only overload below forwards
     * discontinuities.
     */
    override fun onPositionDiscontinuity(
        eventTime: EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        discontinuityReason: Int
    ) {
    }

    override fun onPositionDiscontinuity(eventTime: EventTime, reason: Int) =
        onPositionDiscontinuity(getEventTime(eventTime), reason)

    /**
     * The as? cast means any output that is not a Surface reaches the base as null rather than
     * throwing ClassCastException; renderTimeMs is dropped.
     */
    override fun onRenderedFirstFrame(eventTime: EventTime, output: Any, renderTimeMs: Long) =
        onRenderedFirstFrame(getEventTime(eventTime), output as? Surface)

    /**
     * Both overloads forward the first frame; ExoPlayer 2.19.1 calls the one taking output as Any?.
     */
    open fun onRenderedFirstFrame(eventTime: EventTime, surface: Surface) =
        onRenderedFirstFrame(getEventTime(eventTime), surface)

    override fun onRepeatModeChanged(eventTime: EventTime, repeatMode: Int) {
    }

    override fun onSeekBackIncrementChanged(eventTime: EventTime, seekBackIncrementMs: Long) {
    }

    override fun onSeekForwardIncrementChanged(
        eventTime: EventTime,
        seekForwardIncrementMs: Long
    ) {
    }

    @Deprecated("Deprecated in Java")
    override fun onSeekStarted(eventTime: EventTime) {
    }

    override fun onShuffleModeChanged(eventTime: EventTime, shuffleModeEnabled: Boolean) {
    }

    override fun onSkipSilenceEnabledChanged(eventTime: EventTime, skipSilenceEnabled: Boolean) {
    }

    /**
     * Surface size is ignored; video dimensions go to the base only through onVideoSizeChanged.
     */
    override fun onSurfaceSizeChanged(eventTime: EventTime, width: Int, height: Int) {
    }

    /**
     * Timeline changes are not forwarded, but every forwarded event carries the current timeline
     * through getEventTime.
     */
    override fun onTimelineChanged(eventTime: EventTime, reason: Int) {
    }

    override fun onTrackSelectionParametersChanged(
        eventTime: EventTime,
        parameters: TrackSelectionParameters
    ) {
    }

    override fun onTracksChanged(eventTime: EventTime, tracks: Tracks) {
    }

    override fun onUpstreamDiscarded(
        eventTime: EventTime,
        mediaLoadData: MediaLoadData
    ) {
    }

    override fun onVideoCodecError(eventTime: EventTime, error: Exception) {
    }

    /**
     * The three-argument overload forwards; the four-argument one below, carrying initialization
     * duration, is empty.
     */
    override fun onVideoDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long
    ) = onVideoDecoderInitialized(getEventTime(eventTime), decoderName, initializedTimestampMs)

    override fun onVideoDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
    }

    override fun onVideoDecoderReleased(eventTime: EventTime, decoderName: String) {
    }

    override fun onVideoDisabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
    }

    override fun onVideoEnabled(eventTime: EventTime, decoderCounters: DecoderCounters) {
    }

    /**
     * The offset stays in microseconds as given: 40000 µs over 20 frames reaches the base as 40000
     * and 20, leaving any averaging to the base class.
     */
    override fun onVideoFrameProcessingOffset(
        eventTime: EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int
    ) = onVideoFrameProcessingOffset(getEventTime(eventTime), totalProcessingOffsetUs, frameCount)

    /**
     * This two-argument overload forwards a VideoFormatWrapper; the one with
     * DecoderReuseEvaluation is empty.
     */
    override fun onVideoInputFormatChanged(eventTime: EventTime, format: Format) =
        onVideoInputFormatChanged(getEventTime(eventTime), getVideoFormat(format))

    override fun onVideoInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
    }

    /**
     * The VideoSize overload is empty; only the five-value overload below forwards size, rotation
     * and pixel ratio.
     */
    override fun onVideoSizeChanged(eventTime: EventTime, videoSize: VideoSize) {
    }

    override fun onVideoSizeChanged(
        eventTime: EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) = onVideoSizeChanged(
        getEventTime(eventTime),
        width,
        height,
        unappliedRotationDegrees,
        pixelWidthHeightRatio
    )

    override fun onVolumeChanged(eventTime: EventTime, volume: Float) {
    }

    /**
     * Returns the same text as the private companion TAG constant, but the two are separate, so
     * editing one leaves the other unchanged.
     */
    override val TAG: String
        get() = "ExoPlayerAnalyticsListener"

    // ExoPlayer's track type for video
    override val videoTrackType: Int
        get() = 2

    companion object {
        private const val TAG = "ExoPlayerAnalyticsListener"
        private const val serialVersionUID = 8895625645709092032L

        private fun getEventInfo(loadEventInfoDelegate: LoadEventInfo): LoadInfo {
            // A new DelegatingEvent holds the ExoPlayer object as its delegate; the same class is
            // returned as LoadInfo here and as MediaLoadInfo below, so it must implement both
            // types.
            val eventInfo = DelegatingEvent()
            eventInfo.delegate = loadEventInfoDelegate
            return eventInfo
        }

        private fun getMediaLoadData(mediaLoadDataDelegate: MediaLoadData): MediaLoadInfo {
            val eventInfo = DelegatingEvent()
            eventInfo.delegate = mediaLoadDataDelegate
            return eventInfo
        }

        /**
         * Converts ExoPlayer's EventTime to the SDK's type.
         */
        private fun getEventTime(eventTime: EventTime): EventTimeInfo {
            val realtimeMs = eventTime.realtimeMs
            val timeline =
                ExoTimeline().apply {
                    this.timeline = eventTime.currentTimeline
                    windowCount = eventTime.currentTimeline.windowCount
                }

            val eventTimeInfo = EventTimeInfo()
            eventTimeInfo.realtimeMs = realtimeMs
            eventTimeInfo.timeline = timeline
            // windowIndex comes from currentWindowIndex, the window current at event time, not
            // from the window the event itself belongs to.
            eventTimeInfo.windowIndex = eventTime.currentWindowIndex
            eventTimeInfo.mediaPeriodId = eventTime.eventPlaybackPositionMs
            eventTimeInfo.eventPlaybackPositionMs = eventTime.currentPlaybackPositionMs
            eventTimeInfo.totalBufferedDurationMs = eventTime.totalBufferedDurationMs
            return eventTimeInfo
        }

        /*
           Wraps ExoPlayer's Format in the SDK's type
         */
        private fun getVideoFormat(format: Format): VideoFormatWrapper {
            // A new wrapper is made on each call; both video and decoder format changes use it.
            return VideoFormatWrapper(format)
        }
    }
}
