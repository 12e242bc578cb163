package app.job

import app.connection.ConnectionRepository
import app.datasource.WifiScanInfoRepository
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.AppProcessInfo
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import app.time.Clock
import io.sentry.hints.i_2
import location.LocationRepository
import org.json.JSONArray

// The access points of the last Wi-Fi scan.
class WifiScanJob(
    clock: Clock, locationRepository: LocationRepository, permissionChecker: PermissionChecker, deviceSdk: DeviceSdk,
    appProcessInfo: AppProcessInfo, sdkVersionCode: Int, jobResultHandler: JobIdFactory, connectionRepository: ConnectionRepository,
    wifiScanInfoRepository: WifiScanInfoRepository, elementsExtractor: i_2, elementsFormatter: ValueFormatter, taskName: String
) : SimpleJob(JobType.WIFI_SCAN, taskName, {
    val scans = JSONArray()
    for (scan in wifiScanInfoRepository.scanResults()) {
        @Suppress("DEPRECATION")
        scans.put(json("WF_SSID" to scan.SSID, "WF_BSSID" to scan.BSSID, "WF_RSSI" to scan.level, "WF_FREQ" to scan.frequency))
    }
    json("scans" to scans)
})
