/*
 * Every field defaults to null except status, which defaults to the probe ERROR code, so a result
 * built with no arguments reports failure.
 */
package throughput

// Summary of one server-response probe run, as the task keeps it until the result is built.
class ServerResponseResult(
    val meanLatency: Double? = null,
    val medianLatency: Double? = null,
    val minLatency: Double? = null,
    val maxLatency: Double? = null,
    val jitter: Double? = null,
    val packetLoss: Double? = null,
    val packetsSent: Int? = null,
    val packetsLost: Int? = null,
    val lostRatio: Double? = null,
    val packetsOutOfOrder: Int? = null,
    val outOfOrderRatio: Double? = null,
    val serverAddresses: String? = null,
    val packetCount: Int? = null,
    val packetSize: Int? = null,
    val packetInterval: Long? = null,
    val status: Int = probe.ResultCode.ERROR.value,
    dnsLookupTime: Int? = null,
    val sentTimes: String? = null,
    val receivedTimes: String? = null,
    val latencies: String? = null,
    val sentPackets: List<ByteArray>? = null,
    val receivedPackets: List<ByteArray>? = null
) {
    /**
     * Widened from the Int parameter to Long; null stays null.
     */
    val dnsLookupTime: Long? = dnsLookupTime?.toLong()

    /**
     * Shows only the status and the latency and packet summary; addresses, timings and raw packets
     * are left out.
     */
    override fun toString(): String =
        "ServerResponseResult(status=$status, mean=$meanLatency, median=$medianLatency, jitter=$jitter, lost=$packetsLost/$packetsSent, outOfOrder=$packetsOutOfOrder)"
}
