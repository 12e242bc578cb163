/*
 * Each call returns the TrafficStats running total at that moment, not a delta; where a counter is
 * unsupported, TrafficStats returns UNSUPPORTED (-1). Kind 1 ignores mobileOnly.
 */
package traffic

import android.net.TrafficStats
import android.os.Process

// Reads received and sent byte counters: kind 1 this app's uid, otherwise the device (mobile only when mobileOnly).
class TrafficStatsReader(private val kind: Int, private val mobileOnly: Boolean) {
    fun rxBytes(): Long = when {
        kind == 1 -> TrafficStats.getUidRxBytes(Process.myUid())
        mobileOnly -> TrafficStats.getMobileRxBytes()
        else -> TrafficStats.getTotalRxBytes()
    }

    fun txBytes(): Long = when {
        kind == 1 -> TrafficStats.getUidTxBytes(Process.myUid())
        mobileOnly -> TrafficStats.getMobileTxBytes()
        else -> TrafficStats.getTotalTxBytes()
    }
}
