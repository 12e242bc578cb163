/*
 * Wraps one MeasurementConfig. testConfig and sessionInfo return that same object.
 */
package app.measurement

import measurement.MeasurementConfig

// The measurement config a job runs with; the jobs read it as testConfig, measurementConfig or sessionInfo.
class JobConfig(@JvmField val measurementConfig: MeasurementConfig) {
    val testConfig: MeasurementConfig get() = measurementConfig
    val sessionInfo: MeasurementConfig get() = measurementConfig
}
