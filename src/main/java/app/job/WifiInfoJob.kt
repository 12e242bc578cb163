/*
 * Builds the WIFI_INFO job. Its lambda reads the current connection from WifiManager into JSON.
 * When the scan config enables it, the lambda also appends the elements of the matching scan
 * result.
 */
package app.job

import android.net.wifi.WifiManager
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.DeviceSdk
import app.time.Clock
import io.sentry.hints.i_2

// The connected Wi-Fi network, with its information elements when the config asks.
class WifiInfoJob(
    deviceSdk: DeviceSdk, clock: Clock, wifiManager: WifiManager, elementsExtractor: i_2, elementsFormatter: ValueFormatter,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.WIFI_INFO, taskName, {
    @Suppress("DEPRECATION")
    val info = wifiManager.connectionInfo
    /**
     * A null connectionInfo leaves every field null instead of failing.
     */
    val result = json("WF_SSID" to info?.ssid, "WF_BSSID" to info?.bssid, "WF_RSSI" to info?.rssi, "WF_LINK_SPD" to info?.linkSpeed)
    val config = measurementConfig.wifiScanConfig
    // The connected access point's elements come from its scan result.
    val scan = if (config.enableInformationElements) wifiManager.scanResults.orEmpty().firstOrNull { info != null && it.BSSID == info.bssid } else null
    /**
     * Elements are added only when a scan result with the connected BSSID was found. Otherwise the
     * result holds just the four basic fields.
     */
    if (scan != null) result.putInformationElements(scan, config, elementsFormatter)
    result
})
