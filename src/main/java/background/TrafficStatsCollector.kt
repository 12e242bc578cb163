/*
 * Keeps the counters read at the start as a baseline, then loops: sleep, read again, and report
 * the growth since that baseline to the handler. An interrupt while sleeping ends the loop after
 * one last sample. collect blocks, so it runs on a thread of its own.
 */
package background

import java.util.concurrent.ThreadFactory
import player.TrafficStatsHandler
import traffic.TrafficStatsReader

// Samples the byte counters every intervalMs on its own thread and hands the change since the start on.
class TrafficStatsCollector(
    private val reader: TrafficStatsReader,
    private val handler: TrafficStatsHandler,
    @JvmField val threadFactory: ThreadFactory,
    private val intervalMs: Long
) {
    @JvmField
    var thread: Any? = null

    fun collect() {
        val rx0 = reader.rxBytes()
        val tx0 = reader.txBytes()
        try {
            while (!Thread.currentThread().isInterrupted) {
                // A non-positive interval falls back to 500 ms.
                Thread.sleep(if (intervalMs > 0) intervalMs else 500L)
                sample(rx0, tx0)
            }
        } catch (e: InterruptedException) {
            sample(rx0, tx0)
        }
    }

    private fun sample(rx0: Long, tx0: Long) {
        val rx = reader.rxBytes()
        val tx = reader.txBytes()
        // TrafficStats answers -1 where counters are unsupported.
        if (rx0 >= 0 && rx >= 0) handler.onSample(rx - rx0, if (tx0 >= 0 && tx >= 0) tx - tx0 else 0)
    }
}
