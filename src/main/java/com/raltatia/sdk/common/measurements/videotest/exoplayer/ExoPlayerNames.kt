package com.raltatia.sdk.common.measurements.videotest.exoplayer

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime

// ExoPlayer 2.19.1 members under the short names that ExoPlayerAnalyticsListener reads.
internal val EventTime.a: Long get() = realtimeMs
internal val EventTime.e: Long get() = eventPlaybackPositionMs
internal val EventTime.f: Timeline get() = currentTimeline
internal val EventTime.g: Int get() = currentWindowIndex
internal val EventTime.i: Long get() = currentPlaybackPositionMs
internal val EventTime.j: Long get() = totalBufferedDurationMs
internal fun Timeline.p(): Int = windowCount
internal val PlaybackParameters.r: Float get() = speed
internal val PlaybackParameters.c: Float get() = pitch
internal val PlaybackException.c: Int get() = errorCode
