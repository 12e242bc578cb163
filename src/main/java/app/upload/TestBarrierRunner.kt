/*
 * Counts transferred bytes in an atomic counter that transfer threads raise through recordBytes.
 * Optionally, the trafficMonitor thread also measures the transfer from the OS per-UID counters.
 * start sets the server fields, marks the test started, then schedules the finish after timeoutMs
 * and the periodic samples. collect copies the final totals into the result. Both sample series
 * stop growing at sampleLimit entries, while the totals keep updating.
 */
package app.upload

import android.net.TrafficStats
import android.os.Process
import app.components.MeasurementComponents
import app.speedtest.SpeedTestResult
import app.speedtest.SpeedTestRunner
import app.speedtest.TestCallback
import java.util.TimerTask
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

// A transfer phase: its threads start together behind the start barrier and move bytes for durationMs.
open class TestBarrierRunner(
    durationMs: Long,
    threadCount: Int,
    config: SpeedTestResult,
    @JvmField val selectorDependencies: MeasurementComponents,
    @JvmField val bufferSize: Int,
    @JvmField val bufferCount: Int,
    @JvmField val reportInterval: Long,
    @JvmField val sampleLimit: Int,
    @JvmField val callback: TestCallback?,
    @JvmField val debugMetaLoader: Any?,
    threadFactory: ThreadFactory
) : SpeedTestRunner(durationMs, threadCount, config, threadFactory) {
    /**
     * Atomic because calls to recordBytes may come from several threads while the timer thread
     * reads the value.
     */
    protected val bytes = AtomicLong()

    // In OS traffic mode: waits at the barrier, then samples this app's OS byte counters until stopped.
    @JvmField
    val trafficMonitor = Runnable {
        try {
            startBarrier.await()
            val uid = Process.myUid()
            // The baseline is taken after the barrier, so only this app's bytes sent plus received
            // since the phase began are counted.
            val first = TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid)
            while (!stopped) {
                // coerceAtLeast(1) keeps a zero or negative interval from spinning without sleep.
                Thread.sleep(reportInterval.coerceAtLeast(1L))
                // Until the runner reports started, the loop only sleeps and records nothing.
                if (!isStarted()) continue
                result.osBytes = TrafficStats.getUidTxBytes(uid) + TrafficStats.getUidRxBytes(uid) - first
                result.osDurationMs = elapsedMs()
                // Past sampleLimit the totals still update, but no more samples are added.
                if (result.osByteSamples.size < sampleLimit) {
                    result.osByteSamples.add(result.osBytes)
                    result.osTimeSamples.add(result.osDurationMs)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Transfer threads report each chunk they move here.
     */
    fun recordBytes(n: Int) {
        bytes.addAndGet(n.toLong())
    }

    // Starts the timed part: the end of the phase after durationMs, and a sample every reportInterval.
    fun start(host: String, ip: String?, port: Int) {
        result.host = host
        result.ip = ip
        result.serverPort = port
        onTestStarted()
        schedule(object : TimerTask() {
            override fun run() = finish()
        }, timeoutMs)
        // With reportInterval 0 or less there are no periodic samples or progress callbacks, only
        // the final totals from collect.
        if (reportInterval > 0) {
            schedule(object : TimerTask() {
                override fun run() {
                    sample()
                    // Progress is reported after every tick, even once sampleLimit has stopped the
                    // samples.
                    pingCallback?.onResultReady(result)
                }
            }, reportInterval, reportInterval)
        }
    }

    private fun sample() {
        // sampleLimit 100 with reportInterval 100 ms keeps about the first 10 seconds of samples.
        if (result.bufferByteSamples.size >= sampleLimit) return
        result.bufferByteSamples.add(bytes.get())
        result.bufferTimeSamples.add(elapsedMs())
    }

    override fun collect() {
        // Read at collect time rather than from the last sample, so the totals include bytes moved
        // after the sample limit.
        result.bufferBytes = bytes.get()
        result.bufferDurationMs = elapsedMs()
    }
}
