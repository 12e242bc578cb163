package measurement

/**
 * Download and upload speed thresholds in kilobytes per second, and how long speed is checked.
 */
data class DataLimitsConfig(
    val downloadSpeedThresholdKilobytesPerSecond: Long,
    val uploadSpeedThresholdKilobytesPerSecond: Long,
    val checkSpeedForMs: Long
)
