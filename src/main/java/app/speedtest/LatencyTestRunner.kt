/*
 * Builds a SpeedTestRunner with durationMs as its timeoutMs and endpointCount as its threadCount,
 * then fills endpoints from the config's latency list.
 */
package app.speedtest

import java.util.concurrent.ThreadFactory

// The latency phase: pings every configured endpoint until the timeout ends the phase.
class LatencyTestRunner(
    durationMs: Long,
    endpointCount: Int,
    config: SpeedTestResult,
    @JvmField val dateTimeRepository: Any?,
    @JvmField val debugMetaLoader: Any?,
    threadFactory: ThreadFactory
) : SpeedTestRunner(durationMs, endpointCount, config, threadFactory) {
    init {
        // The list is a new ArrayList, so later changes to endpoints leave the config's list
        // alone. A null config list becomes an empty list.
        endpoints = ArrayList(config.latencyEndpoints ?: emptyList())
    }
}
