/*
 * Reads the latency items from the latency phase together with the config's endpoint lists.
 * selectServer turns those items into one server name, and buildUrl maps a name back to the URL
 * for a phase. Both methods only read their inputs, so they give the same answer until new
 * latencies arrive.
 */
package app.speedtest

import android.content.Context
import android.telephony.TelephonyManager
import app.device.DeviceStatus
import app.servers.ServerSelectionConfig
import app.servers.ServerSelectionStore
import java.util.Random

// Picks the speed-test server: the configured upload server with the lowest positive median latency.
class ServerSelector(
    @JvmField val context: Context,
    @JvmField val telephonyManager: TelephonyManager?,
    @JvmField val deviceStatus: DeviceStatus,
    @JvmField val config: SpeedTestResult,
    @JvmField val latencyItems: List<ResultItem>,
    @JvmField val selectionConfig: ServerSelectionConfig,
    @JvmField val selectionStore: ServerSelectionStore
) {
    @JvmField
    val random = Random()

    @JvmField
    var selectedServer = ""

    /**
     * Names of the config's upload endpoints in list order, or empty when that list is null; this
     * is the usual input to selectServer.
     */
    val serverNames: List<String> get() = config.uploadEndpoints?.map { it.name } ?: emptyList()

    /**
     * Keeps an item only when its median is strictly lower, so on a tie the earlier item wins.
     * With medians A 40, B 0 and C 25, all in names, B is skipped and C is chosen. If no item
     * qualifies, the fixed "invalid-server-name" is returned.
     */
    fun selectServer(names: List<String>): String {
        var best = "invalid-server-name"
        var bestMedian = Float.MAX_VALUE
        for (item in latencyItems) {
            // percentile gives 0 for an item with no times, and the median > 0 check below then
            // skips that item.
            val median = TestResult.percentile(50, item.latencies)
            if (item.endpoint.name in names && median > 0.0f && median < bestMedian) {
                best = item.endpoint.name
                bestMedian = median
            }
        }
        return best
    }

    // The URL of the named server for the phase; "" when the phase has no server of that name.
    fun buildUrl(serverName: String, phase: TestPhase): String {
        val endpoints = when (phase) {
            TestPhase.UPLOAD -> config.uploadEndpoints
            TestPhase.DOWNLOAD -> config.downloadEndpoints
            TestPhase.LATENCY -> config.latencyEndpoints
        }
        // If several endpoints share the name, the first in the list wins.
        return endpoints?.firstOrNull { it.name == serverName }?.url ?: ""
    }
}
