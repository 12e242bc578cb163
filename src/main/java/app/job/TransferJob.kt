/*
 * Builds one of three throughput jobs, chosen by mode. The work lambda runs when SimpleJob
 * executes it. It returns either an IcmpJobResult or a JSON object of bytes, duration and
 * throughput.
 */
package app.job

import android.content.Context
import app.connection.ConnectionRepository
import app.detection.ContinuousNetworkDetector
import app.jobs.JobIdFactory
import app.measurement.ServiceStateDetector
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import com.raltatia.sdk.data.traceroute.Traceroute
import probe.ResultCode
import results.IcmpJobResult
import java.net.HttpURLConnection
import java.net.URL

// Mode 0 measures the round trips that the ICMP test config asks for with the system ping, as the traceroute does;
// mode 1 downloads from, 2 uploads 1 MB to the speed test's endpoint and reports the throughput.
class TransferJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultHandler: JobIdFactory, testRunner: TestRunner,
    serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector, connectionRepository: ConnectionRepository,
    taskName: String, mode: Int
) : SimpleJob(MODES[mode], taskName, work@{
    /**
     * The clock starts before any setup, so the duration and the ICMP result's start time both
     * include connecting.
     */
    val start = System.currentTimeMillis()
    if (mode == 0) {
        val icmp = measurementConfig.icmpTestConfig
        // Only the first configured server is pinged. An empty server list ends the job with an
        // exception instead of a result.
        val host = icmp.testServers.firstOrNull() ?: throw IllegalStateException("No server for THROUGHPUT_ICMP")
        // When init(false) returns false, rtts stays null and the job reports an error.
        val rtts = Traceroute().takeIf { it.init(false) }?.ping(host, icmp.testCount, icmp.testSizeBytes, icmp.testTimeoutMs, icmp.testArguments)
        // A null list gives ERROR, an empty list (nothing answered) gives TIMEOUT, and any round
        // trip gives COMPLETED.
        val code = when { rtts == null -> ResultCode.ERROR; rtts.isEmpty() -> ResultCode.TIMEOUT; else -> ResultCode.COMPLETED }
        // The reported value is the mean round trip, so [10, 20, 30] gives 20.0. Without round
        // trips it is -1.0.
        return@work IcmpJobResult(jobId, taskId, taskName, type.name, start, rtts?.takeIf { it.isNotEmpty() }?.average() ?: -1.0, code.value)
    }
    val bundle = measurementConfig.speedTestConfig.bundle
    val endpoints = if (mode == 1) bundle.downloadEndpoints else bundle.uploadEndpoints
    val url = URL(endpoints?.firstOrNull()?.endpoint ?: throw IllegalStateException("No endpoint for ${MODES[mode]}"))
    var bytes = 0L
    when (mode) {
        // The whole body is read into memory, and only its length is kept.
        1 -> url.openStream().use { bytes = it.readBytes().size.toLong() }
        else -> (url.openConnection() as HttpURLConnection).run {
            doOutput = true
            requestMethod = "POST"
            // 1 shl 20 is 1,048,576 zero bytes. The stream is closed before the response is read.
            outputStream.use { it.write(ByteArray(1 shl 20)) }
            bytes = (1 shl 20).toLong()
            // Reading responseCode waits for the server's answer, so the timing covers the end of
            // the upload.
            responseCode
            disconnect()
        }
    }
    val elapsed = System.currentTimeMillis() - start
    /**
     * Throughput is integer bits per millisecond. For example, 1,048,576 bytes in 2,000 ms gives
     * 8,388,608 / 2,000 = 4,194. A zero duration gives -1 instead of dividing by zero.
     */
    json("bytes" to bytes, "duration_ms" to elapsed, "throughput" to if (elapsed == 0L) -1 else bytes * 8 / elapsed)
}) {
    companion object {
        /**
         * MODES is indexed by mode in the superclass call, so a mode outside 0 to 2 throws when
         * the job is constructed.
         */
        private val MODES = listOf(JobType.THROUGHPUT_ICMP, JobType.THROUGHPUT_DOWNLOAD, JobType.THROUGHPUT_UPLOAD)
    }
}
