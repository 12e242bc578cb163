/*
 * Writes packetCount requests on the channel, one at a time. Each request is recorded as a sent
 * PayloadRecord and passed to a listener whose worker is started first.
 */
package app.udp

import android.os.SystemClock
import java.io.IOException
import java.nio.channels.DatagramChannel
import java.security.SecureRandom

// Sends the UDP test's packets, one per packetInterval, each with the token and 6 random validated bytes.
class SendTaskExecutor(
    val runner: UdpTestRunner,
    val channel: DatagramChannel,
    val token: ByteArray,
    val startTimeNanos: Long
) : Runnable {
    override fun run() {
        val listener = UdpTestListener(runner, 1)
        listener.startWorker()
        val config = runner.config
        val random = SecureRandom()
        val records = ArrayList<PayloadRecord>()
        try {
            for (i in 0 until config.packetCount) {
                val validated = ByteArray(6).also { random.nextBytes(it) }
                val request = PayloadRecord.request(i, config.responsesPerPacket, token, validated, config.packetSize)
                // Nanoseconds since startTimeNanos on the elapsed-realtime clock, the same base
                // UdpReceiver uses for receive times.
                val sendTime = SystemClock.elapsedRealtimeNanos() - startTimeNanos
                channel.write(request)
                val record = PayloadRecord(i, 0, sendTime, -1L, 0, token, validated, ByteArray(0))
                records.add(record)
                listener.onPayload(record)
                // There is no sleep after the last packet, so 5 packets at 100 ms spend about 400
                // ms sleeping.
                if (i < config.packetCount - 1) Thread.sleep(config.packetInterval)
            }
        } catch (e: IOException) {
            listener.onError(e)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt()
        } finally {
            // Runs after success, an IO error or an interrupt, so the listener always gets the
            // records sent so far.
            listener.onPayloadBatch(records)
        }
    }
}
