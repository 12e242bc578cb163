/*
 * Holds one optional light-sensor value and its accuracy code, both null by default.
 */
package result

data class LightSensorInfo(val value: Float? = null, val accuracy: Int? = null)
