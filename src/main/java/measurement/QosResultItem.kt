/*
 * Records one QoS test run: when and over which connection it ran, its throughput, latency and
 * ICMP figures with their statuses, and signal and location.
 */
package measurement

data class QosResultItem(
    val taskName: String,
    val executionDate: Long,
    val connectionType: Int,
    val download: Double,
    val downloadTestStatus: Int,
    val upload: Double,
    val uploadTestStatus: Int,
    val latency: Double,
    val latencyTestStatus: Int,
    val jitter: Double,
    val packetDiscard: Double,
    val icmp: Double,
    val icmpTestStatus: Int,
    val rssi: Int,
    val latitude: Double,
    val longitude: Double,
    val qosTestType: QosTestType
)
