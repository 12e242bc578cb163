/*
 * Maps the network connected and disconnected states to their trigger types.
 */
package app.trigger

enum class NetworkConnectedType(override val triggerType: TriggerType) : TriggerState {
    CONNECTED(TriggerType.NETWORK_CONNECTED), DISCONNECTED(TriggerType.NETWORK_DISCONNECTED)
}
