/*
 * Reads TrafficStats counters: mobile bytes received, or a uid's received plus sent bytes, with
 * this app's uid as the default.
 */
package app.locator

import android.net.TrafficStats

class DataUsageReader {
    fun cellRxBytes(): Long = TrafficStats.getMobileRxBytes()
    fun appBytes(uid: Int = android.os.Process.myUid()): Long = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)
}
