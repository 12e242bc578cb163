/*
 * The constructor takes the settings, and the remaining fields stay null, or 0, until the run
 * fills them in.
 */
package probe

// One server-response probe run: its settings, DNS time, per-packet times and the statistics over them.
class ProbeResult(val packetCount: Int, val packetSize: Int, val packetInterval: Long, var status: Int, val host: String) {
    var dnsLookupTime = 0
    var hostAddress: String? = null
    var sentPackets: List<ByteArray>? = null
    var receivedPackets: List<ByteArray>? = null
    var sentTimes: String? = null
    var receivedTimes: String? = null
    var latencies: String? = null
    var meanLatency: Double? = null
    var medianLatency: Double? = null
    var minLatency: Double? = null
    var maxLatency: Double? = null
    var jitter: Double? = null
    var packetLoss: Double? = null
    var packetsSent: Int? = null
    var packetsLost: Int? = null
    var lostRatio: Double? = null
    var packetsOutOfOrder: Int? = null
    var outOfOrderRatio: Double? = null

    /**
     * False while packetsSent is null.
     */
    val isComplete: Boolean get() = packetsSent == packetCount

    fun addMeasurements(sent: LongArray, received: LongArray, flags: IntArray?) {
        sentTimes = sent.contentToString()
        receivedTimes = received.contentToString()
        // Each latency is received minus sent at the same index, or -1 when either time is 0 or
        // below or there is no reply at that index; sent [100, 200] with received [130, 0] gives
        // "[30, -1]".
        latencies = sent.indices.map { if (sent[it] > 0 && it < received.size && received[it] > 0) received[it] - sent[it] else -1L }.toString()
    }
}
