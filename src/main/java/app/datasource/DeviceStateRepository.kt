/*
 * Holds an untyped source and an integer kind, nothing more.
 */
package app.datasource

class DeviceStateRepository(@JvmField val source: Any?, @JvmField val kind: Int)
