/*
 * value is the number stored for each mode and is declared separately from the ordinal, though
 * both match here.
 */
package app.speedtest

// Where the counted bytes come from: the OS traffic counters or the test's own buffers.
enum class TrafficMode(@JvmField val value: Int) {
    OS_TRAFFIC(0),
    SENT_TO_BUFFER_OR_REC_FROM_BUFFER(1)
}
