/*
 * Checks whether the device has a default sensor of a type; the light sensor is checked unless
 * another type is passed.
 */
package app.repository

import android.hardware.Sensor
import android.hardware.SensorManager
import app.time.Clock

class SensorReader(@JvmField val sensorManager: SensorManager, @JvmField val clock: Clock) {
    fun hasSensor(type: Int = Sensor.TYPE_LIGHT): Boolean = sensorManager.getDefaultSensor(type) != null
}
