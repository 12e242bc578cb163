/*
 * Maps the power connected and disconnected states to their trigger types.
 */
package app.trigger

enum class PowerState(override val triggerType: TriggerType) : TriggerState {
    CONNECTED(TriggerType.POWER_CONNECTED), DISCONNECTED(TriggerType.POWER_DISCONNECTED)
}
