/*
 * With the nested defaults, RemoteConfig() yields crash reporting state 0, not the off state 2.
 */
package measurement

// The SDK's remote feature switches; crash reporting state 2 turns the crash handler off.
class RemoteConfig(@JvmField val features: Features = Features()) {
    class Features(@JvmField val crashReporting: CrashReporting = CrashReporting())

    class CrashReporting(@JvmField val state: Int = 0)
}
