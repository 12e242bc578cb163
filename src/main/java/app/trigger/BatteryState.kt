/*
 * Maps the low and OK battery states to their trigger types.
 */
package app.trigger

enum class BatteryState(override val triggerType: TriggerType) : TriggerState {
    LOW(TriggerType.BATTERY_LOW), OK(TriggerType.BATTERY_OK)
}
