/*
 * Builds the WIFI_SCAN job. Its lambda turns each stored scan result into a JSON entry and wraps
 * the entries in one array. putInformationElements, which WifiInfoJob also uses, parses, formats
 * and maps a scan result's elements into an entry.
 */
package app.job

import app.connection.ConnectionRepository
import app.datasource.WifiScanInfoRepository
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.AppProcessInfo
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import app.report.mapping.ReportMapper
import app.report.model.WifiInfo
import app.time.Clock
import io.sentry.hints.i_2
import location.LocationRepository
import android.net.wifi.ScanResult
import measurement.LocationConfig2
import org.json.JSONArray
import org.json.JSONObject

// The access points of the last Wi-Fi scan, with their information elements when the config asks.
class WifiScanJob(
    clock: Clock, locationRepository: LocationRepository, permissionChecker: PermissionChecker, deviceSdk: DeviceSdk,
    appProcessInfo: AppProcessInfo, sdkVersionCode: Int, jobResultHandler: JobIdFactory, connectionRepository: ConnectionRepository,
    wifiScanInfoRepository: WifiScanInfoRepository, elementsExtractor: i_2, elementsFormatter: ValueFormatter, taskName: String
) : SimpleJob(JobType.WIFI_SCAN, taskName, {
    /**
     * Entries keep the order in which the repository returns the scan results. An empty scan gives
     * an empty array.
     */
    val scans = JSONArray()
    val config = measurementConfig.wifiScanConfig
    for (scan in wifiScanInfoRepository.scanResults()) {
        @Suppress("DEPRECATION")
        val entry = json("WF_SSID" to scan.SSID, "WF_BSSID" to scan.BSSID, "WF_RSSI" to scan.level, "WF_FREQ" to scan.frequency)
        // The config flag is read once per run and applies to every entry alike.
        if (config.enableInformationElements) entry.putInformationElements(scan, config, elementsFormatter)
        scans.put(entry)
    }
    json("scans" to scans)
})

// Puts a scan result's information elements, capped by the Wi-Fi scan config, as ReportMapper maps them.
internal fun JSONObject.putInformationElements(scan: ScanResult, config: LocationConfig2, formatter: ValueFormatter) {
    // Elements are parsed within the config's caps, formatted, wrapped in WifiInfo and mapped.
    // Each mapped key is written with put, so a key equal to an existing one, such as WF_SSID,
    // replaces it. A mapper result that is not a Map, or a key that is not a String, throws
    // ClassCastException.
    val elements = WifiInfo(formatter.format(i_2.parseInformationElements(scan.getInformationElements(), config)))
    (ReportMapper(ReportMapper.TYPE_WEPLAY_INFO).map(elements) as Map<*, *>).forEach { (k, v) -> put(k as String, v) }
}
