/*
 * Lets device code refer to app.locator.DeviceSdk as TelephonyInfo.
 */
package app.device

typealias TelephonyInfo = app.locator.DeviceSdk
