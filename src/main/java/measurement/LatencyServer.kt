package measurement

/**
 * A server's coordinates and address; host returns the same server string.
 */
data class LatencyServer(val latitude: Double, val longitude: Double, val server: String) {
    val host: String get() = server
}
