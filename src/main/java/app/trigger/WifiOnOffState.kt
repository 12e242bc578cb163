/*
 * Maps the Wi-Fi on and off states to their trigger types.
 */
package app.trigger

enum class WifiOnOffState(override val triggerType: TriggerType) : TriggerState {
    ON(TriggerType.WIFI_ON), OFF(TriggerType.WIFI_OFF)
}
