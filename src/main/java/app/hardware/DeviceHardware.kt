/*
 * Reports the device model as the build's manufacturer and model, joined by one space.
 */
package app.hardware

import android.os.Build
import app.locator.DeviceSdk

class DeviceHardware(@JvmField val deviceSdk: DeviceSdk, @JvmField val kind: Int) {
    fun model(): String = Build.MANUFACTURER + " " + Build.MODEL
}
