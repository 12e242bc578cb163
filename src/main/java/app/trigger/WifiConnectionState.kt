/*
 * Maps Wi-Fi connected, connected to a given SSID, and disconnected to their trigger types.
 */
package app.trigger

enum class WifiConnectionState(override val triggerType: TriggerType) : TriggerState {
    CONNECTED(TriggerType.WIFI_CONNECTED), CONNECTED_TO_SSID(TriggerType.WIFI_CONNECTED_TO_SSID), DISCONNECTED(TriggerType.WIFI_DISCONNECTED)
}
