/*
 * Names app.locator.DeviceSdk as TelephonyInfo, so it is the same type as device.DeviceSdk.
 */
package device

typealias TelephonyInfo = app.locator.DeviceSdk
