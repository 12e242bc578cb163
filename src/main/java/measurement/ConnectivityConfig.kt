package measurement

/**
 * A check delay in milliseconds and two switches for what the check inspects.
 */
data class ConnectivityConfig(
    val checkAfterMs: Long,
    val checkDetailedStateConnected: Boolean,
    val checkResponseCode: Boolean
)
