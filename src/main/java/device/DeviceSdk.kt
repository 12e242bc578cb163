/*
 * Gives app.locator.DeviceSdk a second name in the device package.
 */
package device

typealias DeviceSdk = app.locator.DeviceSdk
