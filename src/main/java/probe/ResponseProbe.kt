/*
 * Receives the server-response probe's replies on a background thread and derives its statistics.
 * startReceiver runs receive on a one-thread executor when a socket is set. receive stamps each
 * reply's arrival time and order by the index in byte 0, puts them in results and wakes threads
 * waiting on this object. stop only raises a flag that is read between receives, and
 * computeStatistics pairs arrival times with send times into a ProbeResult.
 */
package probe

import android.os.Bundle
import measurement.ServerResponseTestConfig
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

// Receiving side of the server-response probe: replies matched to packets by byte 0, results in a Bundle.
class ResponseProbe {
    @JvmField var socket: DatagramSocket? = null
    @Volatile @JvmField var isFinished = false
    @JvmField var timestamps = LongArray(1)
    @JvmField val results = Bundle()
    @JvmField val sentPackets: MutableList<ByteArray> = Collections.synchronizedList(ArrayList())
    @Volatile private var stopped = false

    fun startReceiver(packetCount: Int, testDuration: Long, packetSize: Int, threadFactory: ThreadFactory) {
        timestamps = LongArray(packetCount)
        val socket = socket ?: return
        val executor = Executors.newSingleThreadExecutor(threadFactory)
        // Buffers hold at least 32 bytes; a longer datagram is cut to the buffer, as
        // DatagramSocket does.
        executor.execute { receive(socket, packetCount, testDuration, maxOf(packetSize, 32)) }
        executor.shutdown()
    }

    private fun receive(socket: DatagramSocket, count: Int, duration: Long, size: Int) {
        val deadline = nowMs() + duration
        val received = LongArray(count)
        val flags = IntArray(count)
        val packets = ArrayList<ByteArray>()
        var highest = -1
        try {
            while (!stopped && packets.size < count) {
                val left = deadline - nowMs()
                if (left <= 0) break
                // The 2 s cap lets stop take effect within about 2 s. left is at least 1 here, so
                // the timeout is never 0, which would mean wait forever: left 500 gives 500, left
                // 7000 gives 2000.
                socket.soTimeout = left.coerceAtMost(2_000L).toInt()
                val packet = DatagramPacket(ByteArray(size), size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    continue
                }
                // Read unsigned, byte 0 gives 0 to 255. A duplicate index is dropped by the zero
                // check, which works because nowMs never returns 0.
                val index = packet.data[0].toInt() and 0xff
                if (index >= count || received[index] != 0L) continue
                received[index] = nowMs()
                // 1: in order, 2: arrived after a later packet, 0 (left): lost.
                flags[index] = if (index < highest) 2 else 1
                // Arrivals 0, 2, 1 flag index 1 as 2, since index 2 had already raised highest.
                highest = maxOf(highest, index)
                packets.add(packet.data.copyOf(packet.length))
            }
        } catch (e: IOException) {
            // The socket was closed by stop or cleanup.
        }
        // Every result is put before isFinished is set under the lock, so a woken waiter finds
        // them complete; TIMEOUT means that no reply was accepted.
        results.putLongArray("srtest_2", received)
        results.putIntArray("srtest_3", flags)
        results.putInt("srtest_5", if (packets.isEmpty()) ResultCode.TIMEOUT.value else ResultCode.COMPLETED.value)
        results.putSerializable("srtest_6", packets)
        synchronized(this) {
            isFinished = true
            (this as java.lang.Object).notifyAll()
        }
    }

    fun stop() {
        stopped = true
    }

    companion object {
        // Monotonic milliseconds, never 0, so 0 can mean "not sent" or "not received".
        @JvmStatic
        fun nowMs(): Long = System.nanoTime() / 1_000_000L + 1L

        @JvmStatic
        fun computeStatistics(config: ServerResponseTestConfig, received: LongArray, sent: LongArray, flags: IntArray?, result: ProbeResult) {
            val answered = received.indices.filter { received[it] > 0 && it < sent.size && sent[it] > 0 }
            val latencies = answered.map { (received[it] - sent[it]).toDouble() }
            // With packetCount at least 5, five send times and four answers give lost 1, lostRatio
            // 0.2 and packetLoss 20.
            val sentCount = minOf(sent.count { it > 0 }, config.packetCount)
            val lost = sentCount - latencies.size
            val outOfOrder = flags?.count { it == 2 } ?: 0
            result.packetsSent = sentCount
            result.packetsLost = lost
            result.lostRatio = if (sentCount > 0) lost.toDouble() / sentCount else null
            result.packetLoss = result.lostRatio?.times(100)
            result.packetsOutOfOrder = outOfOrder
            result.outOfOrderRatio = if (latencies.isNotEmpty()) outOfOrder.toDouble() / latencies.size else null
            if (latencies.isEmpty()) return
            val sorted = latencies.sorted()
            val mid = sorted.size / 2
            result.meanLatency = latencies.average()
            // Latencies 10, 20, 30, 40 give median (20 + 30) / 2 = 25.
            result.medianLatency = if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2
            result.minLatency = sorted.first()
            result.maxLatency = sorted.last()
            // Jitter averages the absolute changes between consecutive latencies in index order,
            // not sorted order: 10, 30, 20 give (20 + 10) / 2 = 15.
            result.jitter = if (latencies.size < 2) 0.0 else latencies.zipWithNext { a, b -> Math.abs(b - a) }.average()
        }
    }
}
