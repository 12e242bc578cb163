/*
 * Casts target to a ResponseProbe and changes it only while holding the probe's monitor. A failure
 * writes its code into slot 0 and wakes every thread waiting on the probe.
 */
package callbacks

import probe.ResponseProbe

// Kind 11: the sender's report into a ResponseProbe (send times in its timestamps, failures in timestamps[0]).
class ProbeCallback(val target: Any, val kind: Int) {
    fun onPacketSent(index: Int, timeMs: Long, packet: ByteArray) {
        val probe = target as ResponseProbe
        synchronized(probe) {
            // An index past the array drops the time, but the packet is still kept.
            if (index < probe.timestamps.size) probe.timestamps[index] = timeMs
            probe.sentPackets.add(packet)
        }
    }

    fun onSendFailed(code: Long) {
        val probe = target as ResponseProbe
        synchronized(probe) {
            probe.timestamps[0] = code
            (probe as java.lang.Object).notifyAll()
        }
    }
}
