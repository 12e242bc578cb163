/*
 * Holds one connection's ID and start time plus byte deltas, split into total, Wi-Fi and cellular
 * for each direction, all defaulting to null.
 */
package result

// The current connection and the bytes it moved since the last measurement.
data class ConnectionDelta(
    val id: String? = null, val startTime: Long? = null,
    val deltaBytesTx: Long? = null, val deltaBytesTxWifi: Long? = null, val deltaBytesTxCell: Long? = null,
    val deltaBytesRx: Long? = null, val deltaBytesRxWifi: Long? = null, val deltaBytesRxCell: Long? = null
) {
    /**
     * Only mirrors id, so the two always agree.
     */
    val connectionId: String? get() = id
}
