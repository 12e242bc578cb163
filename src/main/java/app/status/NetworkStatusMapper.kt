/*
 * Keeps the DeviceInfoProvider it is given and has no behavior of its own.
 */
package app.status

import app.network.DeviceInfoProvider

class NetworkStatusMapper(@JvmField val deviceInfoProvider: DeviceInfoProvider)
