/*
 * Compares one SDK level with the platform level that introduced each feature, for example P for
 * eUICC and S for telephony callbacks. The level is the running device's unless another is passed.
 * getDeviceManufacturer reads Build.MANUFACTURER, ignoring case, whatever level is passed.
 */
package app.locator

import android.os.Build

// The device's Android version and the platform features it allows.
open class DeviceSdk(@JvmField val sdkInt: Int = Build.VERSION.SDK_INT) {
    fun supportsEuicc(): Boolean = sdkInt >= Build.VERSION_CODES.P
    fun supportsNetworkCallback(): Boolean = sdkInt >= Build.VERSION_CODES.N
    fun hasServiceStateApi(): Boolean = sdkInt >= Build.VERSION_CODES.O
    fun supportsMslAltitude(): Boolean = sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    fun supportsVerticalAccuracy(): Boolean = sdkInt >= Build.VERSION_CODES.O
    fun supportsTelephonyCallback(): Boolean = sdkInt >= Build.VERSION_CODES.S

    // 1 for Samsung devices, 0 for others.
    fun getDeviceManufacturer(): Int = if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) 1 else 0
}
