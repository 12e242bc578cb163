/*
 * Extends TestBarrierRunner with the download phase's stop rules. hasTimedOut compares elapsed
 * time with the base timeout once the runner has started. isThresholdReached compares the shared
 * byte counter with thresholdBytes. finishTask and notifyThresholdReached both end the phase
 * through finish. Bytes reach the counter through recordBytes, which the companion also exposes as
 * a static method.
 */
package download

import app.components.MeasurementComponents
import app.speedtest.SpeedTestResult
import app.speedtest.TestPhase
import app.upload.TestBarrierRunner
import logging.LogEntry
import network.ConnectionSource
import java.util.TimerTask
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

// The download phase: DispatchRunnable kind 3 threads read the endpoint's connection until the
// runner stops, the phase times out or thresholdBytes have arrived.
class DownloadThread(
    @JvmField val connectionSource: ConnectionSource,
    durationMs: Long,
    threadCount: Int,
    config: SpeedTestResult,
    sharedData: MeasurementComponents,
    reportInterval: Long,
    sampleLimit: Int,
    @JvmField val thresholdBytes: Long,
    threadFactory: ThreadFactory,
    private val eventSink: ((String, Array<LogEntry>) -> Unit)?
) : TestBarrierRunner(durationMs, threadCount, config, sharedData, 0, 0, reportInterval, sampleLimit, null, null, threadFactory) {
    /**
     * Holds this runner, so code inside a transfer can register its threads with it.
     */
    @JvmField val threadRegistry = ThreadRegistry(this)
    /**
     * AtomicBoolean lets several threads read and set these flags without a lock.
     */
    @JvmField val started = AtomicBoolean(false)
    @JvmField val timedOut = AtomicBoolean(false)
    @JvmField val thresholdReached = AtomicBoolean(false)

    /**
     * A TimerTask can be scheduled only once, so this field serves a single timed finish.
     */
    @JvmField
    val finishTask = object : TimerTask() {
        override fun run() = finish()
    }

    /**
     * A read-only view of the base stopped flag that stopMeasuring sets.
     */
    val stopRequested: Boolean get() = stopped

    /**
     * Events are dropped when no sink was given.
     */
    fun logEvent(name: String, extras: Array<LogEntry>) {
        eventSink?.invoke(name, extras)
    }

    /**
     * False before the runner starts. With timeoutMs 10000, an elapsed time of 10001 counts as a
     * timeout and 10000 does not.
     */
    fun hasTimedOut(phase: TestPhase): Boolean = isStarted() && elapsedMs() > timeoutMs

    /**
     * A threshold of 0 or less turns the byte limit off; with 5000000 the check passes once the
     * counter reaches exactly 5000000.
     */
    fun isThresholdReached(phase: TestPhase): Boolean = thresholdBytes > 0L && bytes.get() >= thresholdBytes

    /**
     * Only sets the flag; it does not call finish.
     */
    fun stopMeasuring() {
        stopped = true
    }

    /**
     * Ends the phase the same way the timer task does.
     */
    fun notifyThresholdReached(phase: TestPhase) = finish()

    companion object {
        // Lets Java call recordBytes as a static method.
        @JvmStatic
        fun recordBytes(thread: DownloadThread, n: Int) = thread.recordBytes(n)
    }
}
