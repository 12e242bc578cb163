/*
 * Holds seven constructor-injected dependencies for throughput work and has no behavior of its
 * own.
 */
package app.throughput

import android.telephony.TelephonyManager
import app.history.ConnectionHistoryRepository
import app.network.state.NetworkInfoReader
import app.progress.ProgressTracker
import app.server.ServerRepository
import app.server.ServersHealthChecker

/**
 * telephonyManagerProvider is a non-null TelephonyManager itself, so there is no null case to
 * handle.
 */
class ThroughputRepository(
    @JvmField val telephonyManagerProvider: TelephonyManager,
    @JvmField val networkInfoReader: NetworkInfoReader,
    @JvmField val progressTracker: ProgressTracker,
    @JvmField val connectionHistoryRepository: ConnectionHistoryRepository,
    @JvmField val throughputCalculator: ThroughputCalculator,
    @JvmField val serverRepository: ServerRepository,
    @JvmField val serversHealthChecker: ServersHealthChecker
)
