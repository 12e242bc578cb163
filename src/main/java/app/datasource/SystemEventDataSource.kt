package app.datasource

import android.content.Intent
import android.net.wifi.WifiManager
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// kind 0 = device boot, 1 = shutdown, 2 = Wi-Fi scan results available.
class SystemEventDataSource(kind: Int) : TriggerDataSource(mapOf(ACTIONS[kind] to TYPES[kind])) {
    @JvmField
    val triggerType: TriggerType = TYPES[kind]

    companion object {
        private val ACTIONS = listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SHUTDOWN, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        private val TYPES = listOf(TriggerType.DEVICE_BOOT, TriggerType.DEVICE_SHUTDOWN, TriggerType.WIFI_SCAN)
    }
}
