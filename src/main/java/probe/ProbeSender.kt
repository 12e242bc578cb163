/*
 * start runs send once on a single-thread executor made from threadFactory and returns its Future.
 * Each packet goes to callback.onPacketSent with its time and then to address on the shared port,
 * with packetInterval between packets. An IOException or an overrun of sendTimeout ends the run
 * with callback.onSendFailed(-2); an interrupt stops it with the interrupt flag set again, and any
 * other exception is kept in the Future.
 */
package probe

import callbacks.ProbeCallback
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

// Sends the probe packets: byte 0 the sequence number, random payload bytes at payloadOffset, one packet per interval.
class ProbeSender(
    val socket: DatagramSocket?,
    val address: InetAddress,
    val packetCount: Int,
    val packetSize: Int,
    val packetInterval: Long,
    val sendTimeout: Long,
    val useEcho: Boolean,
    val packetFormat: Int,
    val payloadLength: Int,
    val payloadOffset: Int,
    val callback: ProbeCallback,
    threadFactory: ThreadFactory
) {
    val executor: ExecutorService? = Executors.newSingleThreadExecutor(threadFactory)

    /**
     * Each call queues another full run behind any earlier one on the single thread.
     */
    fun start(): Future<*> = executor!!.submit { send() }

    private fun send() {
        val random = Random()
        val start = ResponseProbe.nowMs()
        try {
            // With interval 100 and sendTimeout 250, packets 0 to 2 go out near 0, 100 and 200 ms,
            // and before packet 3 about 300 ms have passed, so the run stops; a sendTimeout of 0
            // or less never stops it.
            for (i in 0 until packetCount) {
                // Packets not sent within sendTimeout count as a send failure.
                if (sendTimeout > 0 && ResponseProbe.nowMs() - start > sendTimeout) {
                    callback.onSendFailed(-2L)
                    return
                }
                // At least 32 bytes, so packetSize 16 still gives a 32-byte packet; bytes not
                // filled stay 0.
                val packet = ByteArray(maxOf(packetSize, 32))
                // Only the low 8 bits fit, so packet 256 carries the same byte as packet 0.
                packet[0] = i.toByte()
                val end = minOf(packet.size, payloadOffset + payloadLength)
                // Filling starts at max(1, payloadOffset) and stops at the packet end, so byte 0
                // keeps the sequence number; offset 4 with length 10 fills bytes 4 to 13.
                for (p in maxOf(1, payloadOffset) until end) packet[p] = random.nextInt(256).toByte()
                // Recorded before the send, so a reply that comes back at once finds its send time.
                callback.onPacketSent(i, ResponseProbe.nowMs(), packet)
                socket!!.send(DatagramPacket(packet, packet.size, address, port))
                // There is no sleep after the last packet, so the run ends right after sending it.
                if (i < packetCount - 1) Thread.sleep(packetInterval)
            }
        } catch (e: IOException) {
            // A failed send reports the same -2 as a timeout and drops the remaining packets.
            callback.onSendFailed(-2L)
        } catch (e: InterruptedException) {
            // Thread.sleep clears the flag when it throws, so it is set again here.
            Thread.currentThread().interrupt()
        }
    }

    companion object {
        // The server-response test's UDP port; a setting, so a run can point it at a local responder.
        @JvmField
        var port = 5201
    }
}
