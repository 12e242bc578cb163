package app.locator

import android.net.TrafficStats

class DataUsageReader {
    fun totalBytes(): Long = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
    fun appBytes(uid: Int = android.os.Process.myUid()): Long = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)
}
