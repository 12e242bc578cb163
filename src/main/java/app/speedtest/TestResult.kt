/*
 * Holds one run's figures, filled by worker threads and read afterwards. The sample lists are
 * synchronized lists, and the companion helpers copy or read them while holding each list's own
 * lock. The OS-counter series and the buffer series are kept apart, and trafficMode records which
 * one the run counts.
 */
package app.speedtest

import java.util.Collections

// The figures of one speed-test run: latency items, and the byte/time samples of a transfer.
class TestResult(@JvmField val connectionType: Int, @JvmField val dataSubscriptionId: Int, items: List<ResultItem>) {
    @JvmField
    var resultItems: MutableList<ResultItem> = ArrayList(items)

    /**
     * Defaults to counting the test's own buffers until a runner sets OS_TRAFFIC.
     */
    @JvmField
    var trafficMode = TrafficMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER

    @JvmField
    var osBytes = 0L

    @JvmField
    var osDurationMs = 0L

    /**
     * Byte counts paired index by index with osTimeSamples; toRates relies on that pairing.
     */
    @JvmField
    val osByteSamples: MutableList<Long> = Collections.synchronizedList(ArrayList())

    @JvmField
    val osTimeSamples: MutableList<Long> = Collections.synchronizedList(ArrayList())

    @JvmField
    var bufferBytes = 0L

    @JvmField
    var bufferDurationMs = 0L

    /**
     * Paired index by index with bufferTimeSamples in the same way.
     */
    @JvmField
    val bufferByteSamples: MutableList<Long> = Collections.synchronizedList(ArrayList())

    @JvmField
    val bufferTimeSamples: MutableList<Long> = Collections.synchronizedList(ArrayList())

    @JvmField
    var host: String? = null

    @JvmField
    var ip: String? = null

    @JvmField
    var serverPort = 0

    @JvmField
    var serverName: String? = null

    @JvmField
    var testStartTime = 0L

    @JvmField
    var testEndTime = 0L

    // Bits per millisecond (kbit/s) over the whole buffer transfer, -1 before any time has passed.
    fun bufferThroughput(): Long = if (bufferDurationMs == 0L) -1L else Math.round((bufferBytes * 8L).toFloat() / bufferDurationMs).toLong()

    companion object {
        // The given percentile (0-100, nearest rank) of the values, 0 when there are none.
        @JvmStatic
        fun percentile(percent: Int, values: List<Number>?): Float {
            // Null or empty input gives 0.0f rather than an error.
            if (values == null || values.isEmpty()) return 0.0f
            // Copies under the list's lock and sorts the copy, so the caller's order is unchanged.
            val sorted = synchronized(values) { values.map { it.toFloat() } }.sorted()
            // Nearest rank: 50 over [10, 20, 30, 40] gives ceil(2.0) = 2, which is 20. Over five
            // values, ceil(2.5) = 3 picks the middle one. A percent of 0 is raised to rank 1, and
            // a percent over 100 is capped at the last value.
            val rank = Math.ceil(percent / 100.0 * sorted.size).toInt().coerceIn(1, sorted.size)
            return sorted[rank - 1]
        }

        // Bytes per millisecond between successive cumulative samples.
        @JvmStatic
        fun toRates(byteSamples: List<Long>?, timeSamples: List<Long>?): List<Float> {
            if (byteSamples == null || timeSamples == null) return emptyList()
            // Each list is copied under its own lock, so appends during the calculation don't
            // shift the indices.
            val bytes = synchronized(byteSamples) { ArrayList(byteSamples) }
            val times = synchronized(timeSamples) { ArrayList(timeSamples) }
            val rates = ArrayList<Float>()
            // Stops at the shorter list, so an unpaired last sample is ignored.
            for (i in 1 until minOf(bytes.size, times.size)) {
                val dt = times[i] - times[i - 1]
                // Intervals with no positive time gap are skipped. Bytes [0, 1000, 3000] with
                // times [0, 10, 20] give rates 100 and 200.
                if (dt > 0) rates.add((bytes[i] - bytes[i - 1]).toFloat() / dt)
            }
            return rates
        }

        // Null for null or empty input; otherwise the values joined by commas with no spaces, such
        // as "5,12,40".
        @JvmStatic
        fun joinSamples(samples: List<Long>?): String? =
            if (samples == null || samples.isEmpty()) null else synchronized(samples) { samples.joinToString(",") }
    }
}
