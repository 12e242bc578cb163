/*
 * Holds the scheduled timeout's future so the receiver can cancel it. finish runs the action given
 * at construction.
 */
package app.udp

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

// Ends a UDP test whose time is up (DispatchRunnable kind 7): its timeout, its send/receive executor, then onFinish.
class TimeoutWatchdog(@JvmField val owner: UdpTestRunner, @JvmField val executor: ExecutorService, private val onFinish: Runnable) {
    @JvmField
    var timeout: Future<*>? = null

    fun cancelTimeout() {
        // With no future set this does nothing; false lets an already running timeout task
        // complete.
        timeout?.cancel(false)
    }

    fun finish() = onFinish.run()
}
