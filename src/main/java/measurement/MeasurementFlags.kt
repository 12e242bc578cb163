/*
 * The flags that MeasurementAppConfig.isEnabled checks by membership.
 */
package measurement

enum class MeasurementFlags {
    BACKGROUND_TIMESTAMP
}
