/*
 * Maps the cellular connected and disconnected states to their trigger types.
 */
package app.trigger

enum class CellularConnectionState(override val triggerType: TriggerType) : TriggerState {
    CONNECTED(TriggerType.CELLULAR_CONNECTED), DISCONNECTED(TriggerType.CELLULAR_DISCONNECTED)
}
