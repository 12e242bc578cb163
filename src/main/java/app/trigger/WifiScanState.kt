/*
 * Maps the scan-results-available state to the Wi-Fi scan trigger type.
 */
package app.trigger

enum class WifiScanState(override val triggerType: TriggerType) : TriggerState {
    WIFI_SCAN_AVAILABLE(TriggerType.WIFI_SCAN)
}
