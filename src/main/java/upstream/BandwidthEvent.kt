/*
 * released is checked when run executes, so an entry released after posting gets no sample, and
 * neither does a null listener.
 */
package upstream

// Tells one listener entry of a bandwidth sample, unless the entry was released meanwhile.
class BandwidthEvent(val entry: ListenerEntry, val progress: Int, val contentLength: Long, val bytesRead: Long, val kind: Int) : Runnable {
    override fun run() {
        if (!entry.released) entry.listener?.onBandwidthSample(progress, contentLength, bytesRead)
    }
}
