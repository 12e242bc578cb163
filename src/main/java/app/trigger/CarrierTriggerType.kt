/*
 * Maps the carrier changed and unchanged states to their trigger types.
 */
package app.trigger

enum class CarrierTriggerType(override val triggerType: TriggerType) : TriggerState {
    CARRIER_CHANGED(TriggerType.CARRIER_CHANGED), CARRIER_UNCHANGED(TriggerType.CARRIER_UNCHANGED)
}
