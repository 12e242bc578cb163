/*
 * Holds a version name, which may be null, an SDK string and integer, and a model name.
 */
package app.network

class DeviceInfo(
    @JvmField val versionName: String?,
    @JvmField val sdkValue: String,
    @JvmField val model: String,
    @JvmField val sdkInt: Int
)
