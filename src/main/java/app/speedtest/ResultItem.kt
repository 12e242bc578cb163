/*
 * LatencyPingTask appends latencies to each item, and ServerSelector reads their median.
 */
package app.speedtest

import java.util.concurrent.CopyOnWriteArrayList

// One latency endpoint and the request times (ms) measured against it.
class ResultItem(@JvmField val endpoint: EndpointEntry) {
    /**
     * Copy-on-write storage lets a ping thread add values while another thread reads them, with no
     * shared lock.
     */
    @JvmField
    val latencies: MutableList<Float> = CopyOnWriteArrayList()
}
