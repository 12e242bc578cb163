/*
 * Reads the Wi-Fi manager's latest scan results, giving an empty list when they are null or
 * permission is denied.
 */
package app.datasource

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

class WifiScanInfoRepository(@JvmField val wifiManager: WifiManager) {
    fun scanResults(): List<ScanResult> = try {
        wifiManager.scanResults.orEmpty()
    } catch (e: SecurityException) {
        emptyList()
    }
}
