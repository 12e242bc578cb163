package app.datasource

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import app.locator.AppBucketReader
import app.locator.ConnectivityMonitor
import app.telephony.TelephonyStateProvider
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// A device state read from broadcasts; kind picks which (power, battery, screen, Wi-Fi on/off, ...).
class StateDataSource(@JvmField val kind: Int) : TriggerDataSource(ACTIONS[kind] ?: emptyMap()) {
    @JvmField
    var source: Any? = null

    constructor(appBucketReader: AppBucketReader) : this(APP_BUCKET) { source = appBucketReader }
    constructor(provider: TelephonyStateProvider) : this(CELL) { source = provider }
    constructor(networkStateRepository: Any?, monitor: ConnectivityMonitor) : this(WIFI) { source = monitor }
    constructor(@Suppress("UNUSED_PARAMETER") context: Context, kind: Int) : this(kind)

    override fun typeFor(intent: Intent): TriggerType? =
        if (kind != WIFI) super.typeFor(intent) else when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
            WifiManager.WIFI_STATE_ENABLED -> TriggerType.WIFI_ON
            WifiManager.WIFI_STATE_DISABLED -> TriggerType.WIFI_OFF
            else -> null
        }

    companion object {
        const val POWER = 0
        const val BATTERY = 1
        const val SCREEN = 2
        const val PHONE = 3
        const val CARRIER = 4
        const val APP_BUCKET = 5
        const val CELL = 6
        const val WIFI = 7

        private val ACTIONS = mapOf(
            POWER to mapOf(Intent.ACTION_POWER_CONNECTED to TriggerType.POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED to TriggerType.POWER_DISCONNECTED),
            BATTERY to mapOf(Intent.ACTION_BATTERY_LOW to TriggerType.BATTERY_LOW, Intent.ACTION_BATTERY_OKAY to TriggerType.BATTERY_OK),
            SCREEN to mapOf(Intent.ACTION_SCREEN_ON to TriggerType.SCREEN_ON, Intent.ACTION_SCREEN_OFF to TriggerType.SCREEN_OFF),
            WIFI to mapOf(WifiManager.WIFI_STATE_CHANGED_ACTION to TriggerType.WIFI_ON)
        )
    }
}
