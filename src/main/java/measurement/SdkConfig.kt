/*
 * settings returns taskSchedulerConfig itself. The provenance fields default to empty strings and
 * zeros when they are not given.
 */
package measurement

// The SDK configuration in force: measurement sections, tasks, and where it came from.
data class SdkConfig(
    val measurementConfig: MeasurementConfig,
    val taskSchedulerConfig: TaskSchedulerConfig,
    val configHash: String = "",
    val configId: Long = 0,
    val metaId: Long = 0,
    val cohortId: String = "",
    val lastModifiedAt: Long = 0
) {
    val settings: TaskSchedulerConfig get() = taskSchedulerConfig
}
