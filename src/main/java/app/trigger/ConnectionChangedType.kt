/*
 * Wraps the single connection-changed trigger type as a trigger state.
 */
package app.trigger

enum class ConnectionChangedType(override val triggerType: TriggerType) : TriggerState {
    CONNECTION_CHANGED(TriggerType.CONNECTION_CHANGED)
}
