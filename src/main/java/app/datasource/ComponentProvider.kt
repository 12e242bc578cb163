/*
 * Holds loosely typed parts that are set after construction. The three-argument constructors store
 * their arguments in order, and the getters read them back by position.
 */
package app.datasource

import android.content.Context
import android.os.BatteryManager

// Merged SDK helper whose role is picked by kind (battery status, eUICC info, network capability, ...).
class ComponentProvider(@JvmField val kind: Int, @JvmField val flag: Boolean = false) {
    @JvmField var context: Context? = null
    @JvmField var batteryManager: BatteryManager? = null
    @JvmField var deviceSdk: Any? = null
    @JvmField var parts: List<Any?> = emptyList()

    /**
     * Without a kind the instance gets -1, and flag stays false under both secondary constructors.
     */
    constructor(a: Any?, b: Any?, c: Any?) : this(-1) { parts = listOf(a, b, c) }
    constructor(a: Any?, b: Any?, c: Any?, kind: Int) : this(kind) { parts = listOf(a, b, c) }

    // Kind 23: the video URL resolvers' connection checker, request client and error reporter.
    val connectionChecker: Any? get() = parts.getOrNull(0)
    /**
     * getOrNull makes each positional getter null when parts is shorter, as after the primary
     * constructor.
     */
    val requestClient: Any? get() = parts.getOrNull(1)
    val errorReporter: Any? get() = parts.getOrNull(2)

    /**
     * Gives the battery percentage from BatteryManager's capacity property, or -1 when no manager
     * has been set.
     */
    fun batteryLevel(): Int = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
}
