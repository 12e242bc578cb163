package app.job

import android.net.wifi.WifiManager
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.DeviceSdk
import app.time.Clock
import io.sentry.hints.i_2

// The connected Wi-Fi network.
class WifiInfoJob(
    deviceSdk: DeviceSdk, clock: Clock, wifiManager: WifiManager, elementsExtractor: i_2, elementsFormatter: ValueFormatter,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.WIFI_INFO, taskName, {
    @Suppress("DEPRECATION")
    val info = wifiManager.connectionInfo
    json("WF_SSID" to info?.ssid, "WF_BSSID" to info?.bssid, "WF_RSSI" to info?.rssi, "WF_LINK_SPD" to info?.linkSpeed)
})
