/*
 * Reads reply datagrams from the channel's socket, parses and filters them, and passes each kept
 * reply to the listener. Subclasses decide which slots they take and how many replies end the
 * loop, while startIndex and endIndex narrow the slot range. A single-thread scheduler runs the
 * timeout, whose action closes the channel, so a blocking receive throws and the loop ends.
 */
package app.udp

import android.os.SystemClock
import app.time.TimeProvider
import java.io.IOException
import java.net.DatagramPacket
import java.nio.channels.DatagramChannel
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import tasks2.DispatchRunnable

// Receives the replies until the expected ones are in or the UDP timeout (send time plus timeoutMs) ends it, then hands the batch over.
abstract class UdpReceiver(
    val config: UdpTestConfig,
    val channel: DatagramChannel,
    val listener: UdpTestListener,
    val resultCallback: UdpResultCallback?,
    val clock: TimeProvider,
    val verifyResponses: Boolean
) {
    var startIndex = 0
    /**
     * The default range covers every slot; 10 packets with 2 responses each gives slots 0 to 19.
     */
    var endIndex = config.packetCount * config.responsesPerPacket

    // Whether a reply in this slot is taken; slot = packetIndex * responsesPerPacket + responseIndex.
    abstract fun accepts(record: PayloadRecord, slot: Int, taken: Set<Int>): Boolean

    abstract fun expected(): Int

    fun receive(startTimeNanos: Long) {
        listener.startWorker()
        val records = ArrayList<PayloadRecord>()
        val taken = HashSet<Int>()
        // The UDP timeout (DispatchRunnable kind 7) closes the channel, which ends the receive below.
        val executor = Executors.newSingleThreadScheduledExecutor()
        val watchdog = TimeoutWatchdog(listener.owner, executor) { channel.close() }
        // The deadline is the sending time plus the wait: 10 packets × 100 ms + 2000 ms = 3000 ms
        // after scheduling.
        watchdog.timeout = executor.schedule(DispatchRunnable(watchdog, 7), config.packetCount * config.packetInterval + config.timeoutMs, TimeUnit.MILLISECONDS)
        // The buffer is at least 64 bytes, enough for a 25-byte reply; a longer datagram is cut to
        // the buffer size.
        val buffer = ByteArray(maxOf(config.packetSize, 64))
        try {
            while (records.size < expected()) {
                val packet = DatagramPacket(buffer, buffer.size)
                channel.socket().receive(packet)
                val time = SystemClock.elapsedRealtimeNanos() - startTimeNanos
                // A too-short datagram is skipped and not counted.
                val record = PayloadRecord.parseReply(packet.data, packet.length, time, verifyResponses) ?: continue
                // Packet 3, response 1, with 2 responses per packet gives slot 7.
                val slot = record.packetIndex * config.responsesPerPacket + record.responseIndex
                // Out-of-range indices, slots outside startIndex until endIndex, and slots the
                // subclass refuses are dropped, so a repeated slot counts once in the default and
                // type-two receivers.
                if (record.packetIndex !in 0 until config.packetCount || record.responseIndex !in 0 until config.responsesPerPacket ||
                    slot !in startIndex until endIndex || !accepts(record, slot, taken)) continue
                taken.add(slot)
                records.add(record)
                listener.onPayload(record)
            }
        } catch (e: IOException) {
            // A closed channel means the timeout ended the wait, which is not reported; any other
            // IO error is.
            if (channel.isOpen) listener.onError(e)
        } finally {
            // Always cancels the pending timeout and stops its thread, then hands over whatever
            // replies arrived, even none.
            watchdog.cancelTimeout()
            executor.shutdown()
            listener.onPayloadBatch(records)
        }
    }
}
