package app.device

// The device facts handed to the server selector.
class DeviceStatus(@JvmField val deviceSdk: Any?)
