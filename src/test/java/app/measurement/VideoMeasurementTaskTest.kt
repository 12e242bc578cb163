/*
 * Runs VideoMeasurementTask against a generated WebM that a StandInServer serves, with a
 * pass-through VP8 decoder registered in Robolectric's codec shadows. start() sets the task's
 * config and listener and launches execute on its own thread. The test thread then steps the main
 * looper through idleWhile until that thread ends, because the player's timing moves only as the
 * looper idles. Each test reads the single report the listener collected. Other tests stop a run
 * through the task scheduler, take the network away, or feed ExoPlayerAnalyticsListener events
 * straight into a hand-built player to check how they fill the task's result.
 */
package app.measurement

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaLibraryInfo
import app.domain.TaskItem
import app.domain.TaskSchedule
import app.job.JobType
import app.jobcore.JobListener
import app.locator.ServiceLocatorImpl
import app.schedule.ScheduleType
import app.video.VideoManifest
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.raltatia.sdk.common.measurements.videotest.exoplayer.ExoPlayerAnalyticsListener
import exoplayer.ExoPlayerVideoTest
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import measurement.InnerTubeConfig
import measurement.VideoConfig
import measurement.VideoTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import registry.MeasurementConfigMapper
import results.VideoJobResult
import stubs.StandInServer
import tasks.TaskState
import videotest.config.VideoTestConfig

@RunWith(RobolectricTestRunner::class)
class VideoMeasurementTaskTest {
    // 20 s in 2.5 MB: the player stops loading at 1 MiB with more than its 5 s buffer, so a 1 s test ends mid-load
    private val video = File.createTempFile("video", ".webm").apply { writeBytes(webm(20, 4096)); deleteOnExit() }
    /**
     * Maps /v.webm to the generated file; the server records request paths in requested and counts
     * bytes in bytesSent.
     */
    private val server = StandInServer(files = mapOf("/v.webm" to video))
    private val locator = ServiceLocatorImpl.init(RuntimeEnvironment.getApplication())
    /**
     * One task per test, made by the job factory and shared by start(), the scheduler test and the
     * analytics test.
     */
    private val task = locator.jobFactory().createJob(JobType.VIDEO, "video") as VideoMeasurementTask
    /**
     * A thread-safe list, because the listener adds from the task's thread while the test thread
     * reads.
     */
    private val reports = CopyOnWriteArrayList<Any?>()

    // Robolectric has no codecs: a pass-through VP8 decoder stands in for the device's.
    @Before
    fun registerDecoder() {
        // The lambda copies each input buffer to the output, so decoding succeeds without real VP8
        // work.
        ShadowMediaCodec.addDecoder(VP8, ShadowMediaCodec.CodecConfig(100_000, 100_000) { i, o -> o.put(i) })
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(false)
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, VP8) })
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        // Adding the decoder to the codec list lets a codec lookup for VP8 find it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(VP8).setIsEncoder(false).setCapabilities(caps).build())
    }

    @After
    fun close() {
        server.close()
        stopKoin()
    }

    private fun start(testLengthMs: Long, platform: String = "CLOUDFRONT", resource: String = server.url + "/v.webm",
                      settings: (VideoConfig) -> VideoConfig = { it }): Thread {
        // a zero weight is never picked
        val items = listOf(0 to server.url + "/missing.webm", 100 to resource)
            .map { (weight, r) -> VideoTest(weight, "SD", r, platform, VideoManifest.DASH, -1) }
        val d = MeasurementConfigMapper.DEFAULT
        // Every timeout is 60 s, so only testLengthMs ends a normal run; the 1 s minimum and 5 s
        // maximum buffer keep the load open when a 1 s test ends.
        task.taskConfig = JobConfig(d.copy(videoConfig = settings(d.videoConfig).copy(items = items, testLengthMs = testLengthMs,
            globalTimeoutMs = 60_000, initialisationTimeoutMs = 60_000, bufferingTimeoutMs = 60_000, seekingTimeoutMs = 60_000,
            videoInfoRequestTimeoutMs = 60_000, trafficStatsIntervalMs = 500, minBufferMs = 1000, maxBufferMs = 5000,
            bufferForPlaybackMs = 500, bufferForPlaybackAfterRebufferMs = 500)))
        // Both onResult and onError append, so reports.single() fails if a run reports twice or
        // not at all.
        task.listener = object : JobListener {
            override fun onPartialResult(jobType: String, result: Any?) = Unit
            override fun onResult(jobType: String, result: Any?) { reports.add(result) }
            override fun onError(jobType: String, reason: String) { reports.add(reason) }
        }
        // execute runs for the whole test, so the caller either polls its thread or joins it.
        return Thread { task.execute(7L, "endpoint", false) }.apply { start() }
    }

    // The player's looper runs on Robolectric's clock, which moves only when the main looper idles.
    private fun idleWhile(condition: () -> Boolean) {
        // At most 6000 rounds: 60 s of looper time, and at least 30 s of real time from the
        // sleeps.
        var n = 0
        while (condition() && n++ < 6000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The real sleep lets the player's thread and the server make progress between looper
            // steps.
            Thread.sleep(5)
        }
    }

    @Test
    fun playsTheServedFileAndReportsWhatThePlaybackProduced() {
        val run = start(1000L)
        idleWhile { run.isAlive }
        val result = reports.single() as VideoJobResult
        assertEquals(server.url + "/v.webm", result.videoUrl)
        assertPlayed(result)
        // The ExoPlayer path reports ExoPlayer's library version and the server's loopback IP.
        assertEquals(listOf(ExoPlayerLibraryInfo.VERSION, "127.0.0.1"), listOf(result.playerVersion, result.ip))
        assertTrue(result.initialBufferingTimeMs >= 0)
    }

    // Bytes counted as they arrived (the load is still open: no more than the stand-in sent, less than the file),
    // and a first frame that was drawn.
    private fun assertPlayed(result: VideoJobResult) {
        assertEquals("", result.error)
        // The file is longer than its 20 × 30 × 4096 = 2,457,600 bytes of frame data, and fewer
        // bytes than that arrive.
        assertTrue(result.bytesReceived in 1..server.bytesSent.get() && result.bytesReceived < video.length())
        assertEquals(listOf("320x240", VP8), listOf(result.resolution, result.codec))
        assertTrue(result.playingTimeMs > 0 && result.timeToFirstFrameMs > 0 && "FIRST_FRAME" in result.events)
    }

    @Test
    fun withMedia3ConfiguredTheTestPlaysThroughMedia3() {
        // Only videoPlaybackLibrary changes; Media3 then reports its version both as the player
        // version and as the Media3 version.
        val run = start(1000L) { it.copy(videoPlaybackLibrary = "media3") }
        idleWhile { run.isAlive }
        val result = reports.single() as VideoJobResult
        assertPlayed(result)
        assertEquals(listOf(MediaLibraryInfo.VERSION, MediaLibraryInfo.VERSION), listOf(result.playerVersion, result.media3Version))
    }

    @Test
    fun innerTubeModeResolvesTheStreamThatPlays() {
        // With resolverMode 5 and an InnerTube config, "v.webm" is resolved through /player. The
        // server sees only /player and then /v.webm, never /watch or /missing.webm.
        val run = start(1000L, "YOUTUBE", "v.webm") {
            it.copy(resolverMode = 5, youtubeUrlFormat = server.url + "/watch?v=%s", innerTubeConfig = InnerTubeConfig(server.url + "/player", "k", "c", "1", null))
        }
        idleWhile { run.isAlive }
        val result = reports.single() as VideoJobResult
        assertEquals(listOf("/player", "/v.webm"), server.requested.distinct())
        assertEquals(server.url + "/v.webm", result.videoUrl)
        assertPlayed(result)
    }

    @Test
    fun theSchedulerStopsARunningVideoTestAtOnce() {
        // A 60 s test, far longer than the 2 s joins below unless the stop ends it.
        val run = start(60_000L)
        // Waits for the first bytes, so the stop arrives while the player is loading.
        idleWhile { server.bytesSent.get() == 0L }
        // A TaskItem wrapping this task and marked STARTED is what the scheduler's stop is given.
        val item = TaskItem(1L, "video", listOf(task), TaskSchedule(0L, 0L, 1, false, ScheduleType.entries.first(), 0L))
        item.state = TaskState.STARTED
        locator.taskScheduler().stop(item)
        run.join(2000)
        assertFalse(run.isAlive)
        // The player's handler thread must end as well, not just the task's thread.
        val player = task.components!!.videoTest
        player.handlerThread.join(2000)
        assertFalse(player.handlerThread.isAlive)
        // A stopped run still reports once, with STOPPED as its error.
        assertEquals("STOPPED", (reports.single() as VideoJobResult).error)
    }

    @Test
    fun withoutAConnectionTheTestEndsBeforePlaying() {
        val network = shadowOf(locator.connectivityMonitor().connectivityManager)
        // The active network is kept and restored in finally, even if the run throws.
        val active = locator.connectivityMonitor().connectivityManager!!.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        try {
            // Without a network the run ends without the looper being stepped, so a plain join is
            // enough.
            start(1000L).join(5000)
        } finally {
            network.setActiveNetworkInfo(active)
        }
        assertEquals("NO_CONNECTION", (reports.single() as VideoJobResult).error)
        assertEquals(0L, server.bytesSent.get())
    }

    @Test
    fun analyticsEventsReachThePlayerTest() {
        // Built from the task's own dependencies with no playback, so listener callbacks can be
        // fed by hand.
        val f = task.testFactory
        val player = ExoPlayerVideoTest(RuntimeEnvironment.getApplication(), task.networkDetector, task.deviceSdk, null,
            task.exoPlayerVersionChecker, f.exoPlayerComponentFactory, f.exoPlayerSecondaryComponentFactory, f.exoPlayerLoadControlFactory,
            task.dateTimeRepository, f.playerTracker, Executors.defaultThreadFactory(), f.eventTracker, f.exoPlayerListenerFactory)
        player.testConfig = VideoTestConfig(100, "CLOUDFRONT", "r", "SD", 0L, 0L, 0, 0, 0, 0, false, 0, VideoManifest.DASH, -1, 0L)
        // The task receives the player's results, so the events land in task.result.
        player.resultCallback = task
        // uptimeMillis moves with advance(), so buffering and first-frame times follow the 200 and
        // 100 ms steps.
        player.testStartTime = SystemClock.uptimeMillis()
        player.initialisationStartTime = player.testStartTime
        val listener = ExoPlayerAnalyticsListener(player)
        // Each event time takes the current elapsedRealtime, which also moves with the looper.
        fun now() = EventTime(SystemClock.elapsedRealtime(), Timeline.EMPTY, 0, null, 0L, Timeline.EMPTY, 0, null, 0L, 0L)
        fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val format = Format.Builder().setSampleMimeType(VP8).setWidth(320).setHeight(240).setAverageBitrate(400_000).build()
        listener.onPlaybackStateChanged(now(), Player.STATE_BUFFERING)
        listener.onVideoInputFormatChanged(now(), format)
        // A 50 ms load of 4096 bytes with an 800_000 bitrate estimate; average and peak bandwidth
        // both come out as 800, the estimate over 1000.
        listener.onBandwidthEstimate(now(), 50, 4096L, 800_000L)
        // 200 ms spent buffering before READY gives initialBufferingTimeMs 200.
        advance(200)
        listener.onPlaybackStateChanged(now(), Player.STATE_READY)
        listener.onIsPlayingChanged(now(), true)
        // 100 ms more before the first frame gives timeToFirstFrameMs 300 from the test start.
        advance(100)
        listener.onRenderedFirstFrame(now(), Any(), 0L)
        // This size change replaces the input format's 320x240 as the reported resolution.
        listener.onVideoSizeChanged(now(), 640, 360, 0, 1f)
        listener.onDroppedVideoFrames(now(), 3, 100L)
        // errorMessage becomes PLAYER_ERROR_ followed by this error's code, 2001.
        listener.onPlayerError(now(), PlaybackException("down", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        val r = task.result!!
        assertEquals(listOf(VP8, "640x360", "PLAYER_ERROR_2001"), listOf(r.codec, r.resolution, r.errorMessage))
        assertEquals(listOf(800L, 800L, 200L, 300L), listOf(r.averageBandwidth, r.peakBandwidth,
            r.initialBufferingTimeMs, r.timeToFirstFrameMs))
        // The bitrate is the format's average of 400_000, and dropped frames is the 3 reported.
        assertEquals(listOf(400_000, 3), listOf(r.bitrate, r.droppedFrames))
    }

    companion object {
        private const val VP8 = "video/x-vnd.on2.vp8"

        // A VP8 WebM: one 320x240 track at 30 fps with placeholder frames, one cluster a second.
        private fun webm(seconds: Int, frameBytes: Int): ByteArray {
            // Writes v big-endian in its fewest whole bytes, or in size bytes when given. (71 −
            // leading zeros) / 8 gives 2 for 320 (55 leading zeros) and 1 for 1; for 0 it gives 0,
            // which maxOf raises to 1.
            fun n(v: Long, size: Int = maxOf(1, (71 - java.lang.Long.numberOfLeadingZeros(v)) / 8)) =
                ByteArray(size) { (v shr 8 * (size - 1 - it)).toByte() }
            // An element is its id bytes, a byte 1, the body length in seven bytes, and then the
            // body.
            fun el(id: Long, body: ByteArray) = n(id) + byteArrayOf(1) + n(body.size.toLong(), 7) + body
            // An element whose body is v in its fewest bytes.
            fun u(id: Long, v: Long) = el(id, n(v))
            val header = el(0x1A45DFA3, u(0x4286, 1) + u(0x42F7, 1) + u(0x42F2, 4) + u(0x42F3, 8) +
                el(0x4282, "webm".toByteArray()) + u(0x4287, 2) + u(0x4285, 2))
            // seconds * 1000.0 is written as an 8-byte double, 20000.0 for 20 s.
            val info = el(0x1549A966, u(0x2AD7B1, 1_000_000) + el(0x4489, ByteBuffer.allocate(8).putDouble(seconds * 1000.0).array()))
            val tracks = el(0x1654AE6B, el(0xAE, u(0xD7, 1) + u(0x73C5, 1) + u(0x83, 1) + el(0x86, "V_VP8".toByteArray()) +
                el(0xE0, u(0xB0, 320) + u(0xBA, 240))))
            // One cluster per second, each beginning with an element holding s * 1000 and followed
            // by 30 frame elements.
            val clusters = (0 until seconds).fold(ByteArray(0)) { acc, s ->
                acc + el(0x1F43B675, (0 until 30).fold(u(0xE7, s * 1000L)) { c, i ->
                    c + el(0xA3, byteArrayOf(0x81.toByte()) + n(i * 1000L / 30, 2) + byteArrayOf(if (i == 0) 0x80.toByte() else 0) +
                        ByteArray(frameBytes) { (i + it).toByte() })
                })
            }
            // The header, then one element that wraps info, tracks and every cluster; its
            // seven-byte length field carries the whole body's size.
            return header + el(0x18538067, info + tracks + clusters)
        }
    }
}
