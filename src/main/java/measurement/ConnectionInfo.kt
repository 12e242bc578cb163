package measurement

/**
 * Holds a single nullable Int strength value.
 */
class ConnectionInfo(@JvmField val strength: Int?)
