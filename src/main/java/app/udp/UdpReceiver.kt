package app.udp

import android.os.SystemClock
import app.time.TimeProvider
import java.io.IOException
import java.net.DatagramPacket
import java.net.SocketTimeoutException
import java.nio.channels.DatagramChannel
import java.util.concurrent.TimeUnit

// Receives the replies until the expected ones are in or the send time plus timeoutMs has passed, then hands the batch over.
abstract class UdpReceiver(
    val config: UdpTestConfig,
    val channel: DatagramChannel,
    val listener: UdpTestListener,
    val resultCallback: UdpResultCallback?,
    val clock: TimeProvider,
    val verifyResponses: Boolean
) {
    var startIndex = 0
    var endIndex = config.packetCount * config.responsesPerPacket

    // Whether a reply in this slot is taken; slot = packetIndex * responsesPerPacket + responseIndex.
    abstract fun accepts(record: PayloadRecord, slot: Int, taken: Set<Int>): Boolean

    abstract fun expected(): Int

    fun receive(startTimeNanos: Long) {
        listener.startWorker()
        val records = ArrayList<PayloadRecord>()
        val taken = HashSet<Int>()
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(config.packetCount * config.packetInterval + config.timeoutMs)
        val buffer = ByteArray(maxOf(config.packetSize, 64))
        try {
            while (records.size < expected()) {
                val left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
                if (left <= 0) break
                channel.socket().soTimeout = left.toInt().coerceAtLeast(1)
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    channel.socket().receive(packet)
                } catch (e: SocketTimeoutException) {
                    break
                }
                val time = SystemClock.elapsedRealtimeNanos() - startTimeNanos
                val record = PayloadRecord.parseReply(packet.data, packet.length, time, verifyResponses) ?: continue
                val slot = record.packetIndex * config.responsesPerPacket + record.responseIndex
                if (record.packetIndex !in 0 until config.packetCount || record.responseIndex !in 0 until config.responsesPerPacket ||
                    slot !in startIndex until endIndex || !accepts(record, slot, taken)) continue
                taken.add(slot)
                records.add(record)
                listener.onPayload(record)
            }
        } catch (e: IOException) {
            if (channel.isOpen) listener.onError(e)
        } finally {
            listener.onPayloadBatch(records)
        }
    }
}
