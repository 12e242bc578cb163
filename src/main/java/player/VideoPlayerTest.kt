/*
 * Player work runs in order on handlerThread: startPlayback posts play, and scheduleTimeout posts
 * delayed checks there. Player events arrive through the synchronized on* methods, which update
 * the shared timing counters and append to the JSON event log under this object's lock.
 * runProgressLoop, on progressThread, ends the test once enough has been played. Every way out
 * (end of stream, a timeout, a player error, stop, or test length) goes through finishTest, which
 * runs only once: it builds the VideoTestResult, queues the player release on the player thread
 * and hands the result to resultCallback. testConfig must be set before the test finishes, because
 * buildResult reads it.
 */
package player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.Surface
import app.media.PlaybackStateMapper
import app.calendar.style.CalendarItemStyle
import app.device.TelephonyInfo
import app.measurement.VideoMeasurementTask
import background.TrafficStatsCollector
import com.google.android.gms.internal.measurement.Q1_2
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import measurement.AdaptiveConfig
import org.json.JSONArray
import org.json.JSONObject
import platform.Platform
import videotest.ResolvedUrl
import videotest.VideoTestResult
import videotest.config.VideoTestConfig

// One video playback test: runs the player on its own thread, measures it and hands the result on.
abstract class VideoPlayerTest(
    @JvmField val context: Context,
    @JvmField val networkDetector: Q1_2,
    @JvmField val deviceSdk: TelephonyInfo,
    @JvmField val networkGenerationChecker: Any?,
    @JvmField val clock: CalendarItemStyle,
    @JvmField val threadFactory: ThreadFactory
) : ProgressThreadHolder() {
    @JvmField var listener: Q1_2? = null
    @JvmField var resultCallback: VideoMeasurementTask? = null
    @JvmField var measurementTask: VideoMeasurementTask? = null
    /**
     * finishTest sets it once; posted tasks, timeouts and the progress loop all check it, so no
     * work starts after the result is built.
     */
    @JvmField val finished = AtomicBoolean(false)
    @JvmField var platform = Platform.UNKNOWN
    lateinit var testConfig: VideoTestConfig
    @JvmField var videoUrl = ""
    @JvmField var isLive = false
    /**
     * All event times and the duration are measured from this in SystemClock.uptimeMillis
     * milliseconds, so it has to come from the same clock.
     */
    @JvmField var testStartTime = 0L
    /**
     * firstFrameMs is measured from here, not from testStartTime.
     */
    @JvmField var initialisationStartTime = 0L
    @JvmField var globalTimeoutMs = 0L
    @JvmField var initialisationTimeoutMs = 0L
    @JvmField var bufferingTimeoutMs = 0L
    @JvmField var videoInfoRequestTimeoutMs = 0L
    /**
     * 0 or less means no limit; 30000 ends the test once 30 s have actually played, with buffering
     * and pauses not counted.
     */
    @JvmField var testLengthMs = 0L
    @JvmField var loadControlValues = IntArray(4)
    @JvmField var adaptiveConfig: AdaptiveConfig? = null
    @JvmField var trafficStatsCollector: TrafficStatsCollector? = null
    /**
     * Started as soon as the object is built, and quit in finishTest after the release.
     */
    @JvmField val handlerThread = HandlerThread("VIDEO-PLAYER-THREAD").apply { start() }
    /**
     * Whichever thread runs it should be stored in progressThread, so that finishTest can cut its
     * sleep short.
     */
    @JvmField val progressRunnable: Runnable = PlayerRunnable(this, 1)
    // The player renders to this offscreen surface, so the first frame is one drawn.
    @JvmField val surface = Surface(SurfaceTexture(0))
    private val handler = Handler(handlerThread.looper)
    /**
     * Each entry holds name, time in ms since testStartTime and value, with JSON null for no
     * value.
     */
    private val events = JSONArray()
    private var error: String? = null
    private var host: String? = null
    private var ip: String? = null
    /**
     * -1 means the moment has not happened yet; for the …Since fields it means that state is not
     * going on now and holds the uptime it began.
     */
    private var firstFrameMs = -1L
    private var videoStartMs = -1L
    private var playingSince = -1L
    private var playingMs = 0L
    private var bufferingSince = -1L
    private var initialBufferingMs = -1L
    /**
     * The total of all buffering spans, the first one included.
     */
    private var bufferingMs = 0L
    /**
     * Only buffering that starts after playback first began counts as a stall.
     */
    private var stalls = 0
    private var seekingSince = -1L
    private var seekingMs = 0L
    /**
     * The last state passed to onPlaybackState, reported in the result; 1 until the first change
     * arrives.
     */
    private var playbackState = 1
    /**
     * Used as the received byte count only when no traffic sample above 0 has come in.
     */
    private var loadedBytes = 0L
    private var trafficRx = 0L
    private var trafficTx = 0L
    /**
     * The bandwidth values are in kbps; the sum and count give the average in buildResult.
     */
    private var bandwidthSum = 0L
    private var bandwidthCount = 0
    private var peakBandwidth = 0L
    private var droppedFrames = 0
    /**
     * The number of video formats seen; quality changes are this minus one.
     */
    private var formats = 0
    private var width = 0
    private var height = 0
    private var codec: String? = null
    private var bitrate = 0
    private var frameRate = 0f

    abstract fun isLibraryAvailable(url: ResolvedUrl): Boolean

    abstract fun getRequiredLibrary(url: ResolvedUrl): Enum<*>

    abstract val playerVersion: String

    // Names the player's states in the event log.
    abstract val playerTracker: PlaybackStateMapper

    // Takes the player's error events.
    abstract val eventTracker: c_2

    // Builds the player; runs on the player thread.
    abstract fun preparePlayer()

    // Loads and plays the URL; runs on the player thread.
    protected abstract fun play(url: String)

    protected abstract fun releasePlayer()

    /**
     * Posted, so play runs on the player thread after anything queued earlier, such as
     * preparePlayer; it is skipped if the test finished in the meantime.
     */
    fun startPlayback(url: ResolvedUrl) {
        isLive = url.isLive
        handler.post { if (!finished.get()) play(url.url) }
    }

    private fun now() = SystemClock.uptimeMillis()

    /**
     * Synchronized because events come from the player thread, the progress thread and the
     * timeouts.
     */
    @Synchronized
    fun addEvent(name: String, value: Any?) {
        events.put(JSONObject().put("name", name).put("time", now() - testStartTime).put("value", value ?: JSONObject.NULL))
    }

    /**
     * Only the first message becomes the result's error, but every message is logged;
     * BUFFERING_TIMEOUT then STOPPED reports BUFFERING_TIMEOUT.
     */
    @Synchronized
    fun setError(message: String) {
        if (error == null) error = message
        addEvent("ERROR", message)
    }

    fun onInitialisationStarted() = addEvent("INITIALISATION_STARTED", initialisationStartTime - testStartTime)

    /**
     * The condition is checked only when the delay runs out: a BUFFERING_TIMEOUT of 5000 ms fires
     * when buffering is going on at 5 s, even if it began at 4 s. When the condition no longer
     * holds, nothing happens and the check is not rescheduled.
     */
    fun scheduleTimeout(timeoutMs: Int, name: String) {
        handler.postDelayed({ if (!finished.get() && timeoutApplies(name)) { setError(name); finishTest() } }, timeoutMs.toLong())
    }

    /**
     * A name not listed never fires.
     */
    @Synchronized
    private fun timeoutApplies(name: String) = when (name) {
        "GLOBAL_TIMEOUT" -> true
        "INITIALISATION_TIMEOUT" -> videoStartMs < 0
        "BUFFERING_TIMEOUT" -> bufferingSince >= 0
        "SEEKING_TIMEOUT" -> seekingSince >= 0
        "VIDEO_INFO_REQUEST_TIMEOUT" -> host == null
        else -> false
    }

    /**
     * Polls every PROGRESS_INTERVAL_MS, so the test can stop up to about 100 ms past testLengthMs;
     * it ends when finished is set or the sleep is interrupted.
     */
    fun runProgressLoop() {
        try {
            while (!finished.get()) {
                Thread.sleep(PROGRESS_INTERVAL_MS)
                if (testLengthMs in 1..playingTime()) finishTest()
            }
        } catch (e: InterruptedException) {
        }
    }

    /**
     * The closed playing spans plus the open one, if playback is going on now.
     */
    @Synchronized
    private fun playingTime() = playingMs + if (playingSince >= 0) now() - playingSince else 0

    /**
     * A null host keeps VIDEO_INFO_REQUEST_TIMEOUT armed.
     */
    @Synchronized
    fun onUrlChecked(host: String?, ip: String?) {
        this.host = host
        this.ip = ip
        addEvent("VIDEO_INFO", ip)
    }

    @Synchronized
    fun onTrafficStats(rxBytes: Long, txBytes: Long) {
        trafficRx = rxBytes
        trafficTx = txBytes
    }

    /**
     * Trace: buffering at 1000 ms before playback starts is not a stall, and ready at 1800 gives
     * bufferingMs and initialBufferingMs of 800. Buffering after playback began counts a stall,
     * and ready 300 ms later makes bufferingMs 1100 while initialBufferingMs stays 800. The first
     * state that is not buffering also closes an open seek. On ENDED, finishTest runs with this
     * lock held, result callback included.
     */
    @Synchronized
    fun onPlaybackState(state: Int) {
        val t = now()
        if (state == STATE_BUFFERING && bufferingSince < 0) {
            bufferingSince = t
            if (videoStartMs >= 0) stalls++
        } else if (state != STATE_BUFFERING && bufferingSince >= 0) {
            bufferingMs += t - bufferingSince
            if (initialBufferingMs < 0) initialBufferingMs = t - bufferingSince
            bufferingSince = -1
        }
        if (state != STATE_BUFFERING && seekingSince >= 0) {
            seekingMs += t - seekingSince
            seekingSince = -1
        }
        playbackState = state
        addEvent("PLAYBACK_STATE", playerTracker.map(state))
        if (state == STATE_ENDED) finishTest()
    }

    /**
     * videoStartMs is fixed by the first start of playback; repeated values of the same state
     * change nothing but are still logged.
     */
    @Synchronized
    fun onPlayingChanged(playing: Boolean) {
        val t = now()
        if (playing && playingSince < 0) {
            playingSince = t
            if (videoStartMs < 0) videoStartMs = t - testStartTime
        } else if (!playing && playingSince >= 0) {
            playingMs += t - playingSince
            playingSince = -1
        }
        addEvent(if (playing) "PLAYING" else "PAUSED", null)
    }

    /**
     * Only the first frame sets the value; later calls log that same value again.
     */
    @Synchronized
    fun onFirstFrame() {
        if (firstFrameMs < 0) firstFrameMs = now() - initialisationStartTime
        addEvent("FIRST_FRAME", firstFrameMs)
    }

    @Synchronized
    fun onSeekStarted() {
        if (seekingSince < 0) seekingSince = now()
    }

    /**
     * Bits per second become whole kbps, so an estimate of 2,499,999 counts as 2499.
     */
    @Synchronized
    fun onBandwidthEstimate(bitrateEstimate: Long) {
        val kbps = bitrateEstimate / 1000
        bandwidthSum += kbps
        bandwidthCount++
        if (kbps > peakBandwidth) peakBandwidth = kbps
    }

    /**
     * Counts of 0 or below are ignored.
     */
    @Synchronized
    fun onBytesLoaded(bytes: Long) {
        if (bytes > 0) loadedBytes += bytes
    }

    @Synchronized
    fun onDroppedFrames(count: Int) {
        droppedFrames += count
    }

    /**
     * The first format is not a quality change; each later one logs QUALITY_CHANGED with its
     * bitrate, and a width or height of 0 or less keeps the old value.
     */
    @Synchronized
    fun onVideoFormat(codec: String?, width: Int, height: Int, bitrate: Int, frameRate: Float) {
        if (formats++ > 0) addEvent("QUALITY_CHANGED", bitrate)
        this.codec = codec
        if (width > 0) this.width = width
        if (height > 0) this.height = height
        this.bitrate = bitrate
        this.frameRate = frameRate
    }

    /**
     * Unlike onVideoFormat, this overwrites even with 0.
     */
    @Synchronized
    fun onVideoSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun onPlayerError(code: Int) {
        setError("PLAYER_ERROR_$code")
        eventTracker.reportError(IllegalStateException("PLAYER_ERROR_$code"), "video player error")
        finishTest()
    }

    /**
     * STOPPED is logged only if the test had not already finished; a finishTest that comes later
     * returns at once.
     */
    fun stop() {
        if (!finished.get()) setError("STOPPED")
        finishTest()
    }

    /**
     * compareAndSet lets only the first caller go on. The result is built on the calling thread
     * before the release is queued; the release and the surface run on the player thread, and
     * quitSafely lets the tasks already due run first.
     */
    fun finishTest() {
        if (!finished.compareAndSet(false, true)) return
        progressThread?.interrupt()
        (trafficStatsCollector?.thread as Thread?)?.interrupt()
        val result = buildResult()
        handler.post {
            releasePlayer()
            surface.release()
            handlerThread.quitSafely()
        }
        resultCallback?.onVideoTestFinished(result)
    }

    /**
     * It closes an open playing span, which also logs PAUSED, and adds an open buffering span to
     * bufferingMs. The playing ratio is playingMs / (playingMs + bufferingMs): 9000 and 1000 give
     * 0.9, and nothing watched gives 0.0. Quality changes never go below 0, and the resolution is
     * "WxH" only when a width is known.
     */
    @Synchronized
    private fun buildResult(): VideoTestResult {
        if (playingSince >= 0) onPlayingChanged(false)
        if (bufferingSince >= 0) bufferingMs += now() - bufferingSince
        val duration = now() - testStartTime
        val watched = playingMs + bufferingMs
        return VideoTestResult(
            firstFrameMs,
            initialBufferingMs, bufferingMs, playingMs, stalls, seekingMs, platform.name,
            testConfig.resource, testConfig.quality, videoUrl, if (trafficRx > 0) trafficRx else loadedBytes,
            events.toString(), testConfig.quality.contains("ADAPTIVE"), host ?: "", ip ?: "", duration,
            trafficTx, error ?: "", height, width, codec ?: "", bitrate, frameRate,
            if (bandwidthCount > 0) bandwidthSum / bandwidthCount else 0,
            if (watched > 0) playingMs.toDouble() / watched else 0.0, peakBandwidth, droppedFrames,
            maxOf(0, formats - 1), stalls, if (width > 0) "${width}x$height" else "", playbackState,
            videoStartMs, playerVersion, isLive
        )
    }

    companion object {
        const val STATE_BUFFERING = 2
        const val STATE_ENDED = 4
        /**
         * Sets how often the progress loop checks the played time.
         */
        private const val PROGRESS_INTERVAL_MS = 100L
    }
}
