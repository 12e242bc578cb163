/*
 * Calls receive on target with the stored start time; target must be a UdpReceiver, or run throws
 * ClassCastException.
 */
package app.concurrent

import app.udp.UdpReceiver

// Kind 1: runs a UDP receiver for the test that started at startTimeNanos.
class TaskRunnable(val kind: Int, val startTimeNanos: Long, val target: Any) : Runnable {
    override fun run() {
        (target as UdpReceiver).receive(startTimeNanos)
    }
}
