package app.job

import android.content.Context
import app.connection.ConnectionRepository
import app.detection.ContinuousNetworkDetector
import app.jobs.JobIdFactory
import app.measurement.ServiceStateDetector
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

// Throughput against the speed test's endpoints: mode 1 downloads, 2 uploads 1 MB, 0 pings the ping endpoint's host.
class TransferJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultHandler: JobIdFactory, testRunner: TestRunner,
    serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector, connectionRepository: ConnectionRepository,
    taskName: String, mode: Int
) : SimpleJob(MODES[mode], taskName, {
    val start = System.currentTimeMillis()
    val bundle = measurementConfig.speedTestConfig.bundle
    val endpoints = when (mode) { 0 -> bundle.pingEndpoints; 1 -> bundle.downloadEndpoints; else -> bundle.uploadEndpoints }
    val url = URL(endpoints?.firstOrNull()?.endpoint ?: throw IllegalStateException("No endpoint for ${MODES[mode]}"))
    var bytes = 0L
    when (mode) {
        0 -> bytes = if (InetAddress.getByName(url.host).isReachable(2000)) 1 else 0
        1 -> url.openStream().use { bytes = it.readBytes().size.toLong() }
        else -> (url.openConnection() as HttpURLConnection).run {
            doOutput = true
            requestMethod = "POST"
            outputStream.use { it.write(ByteArray(1 shl 20)) }
            bytes = (1 shl 20).toLong()
            responseCode
            disconnect()
        }
    }
    val elapsed = System.currentTimeMillis() - start
    json("bytes" to bytes, "duration_ms" to elapsed, "throughput" to if (elapsed == 0L) -1 else bytes * 8 / elapsed)
}) {
    companion object {
        private val MODES = listOf(JobType.THROUGHPUT_ICMP, JobType.THROUGHPUT_DOWNLOAD, JobType.THROUGHPUT_UPLOAD)
    }
}
