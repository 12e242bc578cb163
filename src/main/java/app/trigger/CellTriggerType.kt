/*
 * Maps the call states (idle, ringing, off-hook) and the service coverage states to their trigger
 * types.
 */
package app.trigger

enum class CellTriggerType(override val triggerType: TriggerType) : TriggerState {
    CALL_IDLE(TriggerType.CALL_IDLE), CALL_RINGING(TriggerType.CALL_RINGING), CALL_OFFHOOK(TriggerType.CALL_OFFHOOK),
    IN_SERVICE(TriggerType.IN_SERVICE), OUT_OF_SERVICE(TriggerType.OUT_OF_SERVICE)
}
