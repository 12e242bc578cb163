/*
 * Wraps one DeviceInfo fixed at construction and exposes it as a field.
 */
package app.network

class DeviceInfoProvider(@JvmField val deviceInfo: DeviceInfo)
