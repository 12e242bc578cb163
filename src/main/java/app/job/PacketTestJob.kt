package app.job

import android.content.Context
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.detection.ContinuousNetworkDetector
import app.jobs.JobIdFactory
import app.locator.TestSettings
import app.measurement.ServiceStateDetector
import app.connection.ConnectionRepository
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import app.udp.UdpTestConfig
import validation.PacketValidator
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

// UDP round trips to the first configured UDP test's server.
class PacketTestJob(
    context: Context, testFactory: TestFactory, clock: Clock, crashReporter: CrashReporter, jobResultSaver: SharedJobDataRepository,
    testSettings: TestSettings, primaryProbe: PacketValidator, serviceStateDetector: ServiceStateDetector, testRunner: TestRunner,
    serverSelector: ContinuousNetworkDetector, connectionRepository: ConnectionRepository, jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.UDP, taskName, { probe(measurementConfig.udpConfig.tests.firstOrNull()) }) {
    companion object {
        // Sends the test's packets one at a time and waits up to its timeout for each echo.
        @JvmStatic
        fun probe(test: UdpTestConfig?): org.json.JSONObject {
            if (test == null) throw IllegalStateException("No UDP test configured")
            val count = test.packetCount
            val address = InetSocketAddress(test.serverHost, test.serverPort)
            var received = 0
            var totalRtt = 0L
            DatagramSocket().use { socket ->
                socket.soTimeout = test.timeoutMs.toInt()
                for (i in 0 until count) {
                    val payload = i.toString().toByteArray().copyOf(maxOf(test.packetSize, 8))
                    val start = System.nanoTime()
                    socket.send(DatagramPacket(payload, payload.size, address))
                    try {
                        val reply = DatagramPacket(ByteArray(1500), 1500)
                        socket.receive(reply)
                        received++
                        totalRtt += (System.nanoTime() - start) / 1_000_000
                    } catch (e: SocketTimeoutException) {
                        // counted as lost
                    }
                }
            }
            return org.json.JSONObject().put("sent", count).put("received", received)
                .put("packet_loss", if (count == 0) 0 else (count - received) * 100 / count).put("avg_rtt_ms", if (received == 0) -1 else totalRtt / received)
        }
    }
}
