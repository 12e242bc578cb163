/*
 * Runs the latency, upload and download speed jobs end to end against a local StandInServer,
 * through runJob and the locator's job result saver. run() derives a speed-test config from the
 * default one with three ping endpoints: near and far on the server, and one on a port nothing
 * listens on. Tests run the latency job for an id first; the upload and download then choose the
 * nearest server from the latency results saved under that id. The host and IP are saved under the
 * id as well.
 */
package app.measurement

import support.runJob
import app.job.JobType
import app.locator.ServiceLocatorImpl
import app.results.LatencyResult
import app.results.SpeedMeasurement
import app.results.SpeedTestSummary
import app.speedtest.TestResult
import measurement.Endpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registry.MeasurementConfigMapper
import stubs.StandInServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class SpeedTestJobTest {
    private val server = StandInServer()
    private val locator = ServiceLocatorImpl.init(RuntimeEnvironment.getApplication())
    /**
     * The port is bound and released at once, so connections to it are expected to be refused; it
     * backs the down endpoint.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    @After
    fun close() {
        server.close()
        stopKoin()
    }

    /**
     * download becomes the download URL's query (a byte count plus optional flags), threshold the
     * byte limit, and duration the download timeout; servers = false leaves the upload list empty.
     */
    private fun run(type: JobType, id: Long, download: String = "", threshold: Long = 0L, duration: Long = 800L, servers: Boolean = true): Any? {
        val near = Endpoint("${server.url}/latency", "cloudflare-near")
        val far = Endpoint("${server.url}/latency?far", "cloudfront-far")
        val down = Endpoint("http://127.0.0.1:$closedPort/latency", "cloudfront-down")
        // Upload endpoints keep the ping endpoints' names but post to /upload with the name as
        // query, so the chosen upload server can be matched to a latency result.
        val uploads = listOf(near, far, down).map { it.copy(endpoint = "${server.url}/upload?${it.name}") }.takeIf { servers }
        // testTypeName is the job type's name up to its first underscore: UPLOAD_SPEED gives
        // UPLOAD, LATENCY stays LATENCY. The down endpoint is listed first among the download
        // endpoints.
        val speed = MeasurementConfigMapper.DEFAULT.speedTestConfig.copy(
            bundle = MeasurementConfigMapper.DEFAULT.speedTestConfig.bundle.copy(
                testTypeName = type.name.substringBefore('_'), pingEndpoints = listOf(near, far, down), uploadEndpoints = uploads.orEmpty(),
                downloadEndpoints = listOf(down, near.copy(endpoint = "${server.url}/download?bytes=$download"))
            ),
            maxDuration = 600L, timeoutMs = 800L, downloadTimeout = duration, count = 2, limit = 16 * 1024,
            retryDelay = 100L, sampleCount = 50, limitBytes = threshold
        )
        // runJob returns a job and result pair; only the result is returned.
        return runJob(type, MeasurementConfigMapper.DEFAULT.copy(speedTestConfig = speed), id, "manual-speed").second
    }

    /**
     * The nearest server is the one whose median latency is lowest.
     */
    private fun median(result: LatencyResult) = TestResult.percentile(50, result.latencies)

    @Test
    fun latencyThenUploadToTheNearestServer() {
        val latency = run(JobType.LATENCY, 5L) as SpeedTestSummary
        assertEquals(listOf("cloudflare-near", "cloudfront-far", "cloudfront-down"), latency.latencyResults.map { it.name })
        // Both live servers give more than one positive latency, and the refused endpoint gives
        // none.
        assertTrue(latency.latencyResults.take(2).all { it.latencies.size > 1 && it.latencies.all { ms -> ms > 0f } })
        assertTrue(latency.latencyResults[2].latencies.isEmpty())
        val nearest = latency.latencyResults.take(2).minBy(::median)
        // latencyMs is the nearest server's median, rounded.
        assertEquals(Math.round(median(nearest)), latency.latencyMs)
        assertEquals(latency.latencyResults, locator.jobResultSaver().latencyResults[5L])

        val upload = run(JobType.UPLOAD_SPEED, 5L) as SpeedMeasurement
        assertEquals(nearest.name, upload.serverName)
        assertEquals("127.0.0.1", upload.host)
        assertEquals("127.0.0.1", upload.ip)
        // The port is the part of the server's URL after its last colon.
        assertEquals(server.url.substringAfterLast(':').toInt(), upload.serverPort)
        assertEquals("127.0.0.1", locator.jobResultSaver().getHost(5L))
        // The upload threads' bytes are the bytes the stand-in read, and the throughput's implied duration is the run's.
        assertEquals(server.bytesReceived.get(), upload.transferredBytes)
        val ms = upload.testEndTime - upload.testStartTime
        assertTrue(ms in 800L..1_800L)
        // Throughput is in bits per millisecond. For example, 1_000_000 bytes over 1000 ms gives
        // 8000, and 8_000_000 / 8000 recovers 1000 ms, within 2 ms.
        assertEquals(ms.toDouble(), upload.transferredBytes * 8.0 / upload.throughput, 2.0)
        val samples = upload.byteSamples!!.split(',').map { it.toLong() }
        // Byte samples are cumulative: sorted, never above the total, and paired one-to-one with
        // time samples.
        assertTrue(samples.isNotEmpty() && samples == samples.sorted() && samples.last() <= upload.transferredBytes)
        assertEquals(samples.size, upload.timeSamples!!.split(',').size)
    }

    @Test
    fun anEmptyServerListUploadsToTheServerListEmptyError() {
        val upload = run(JobType.UPLOAD_SPEED, 8L, servers = false) as SpeedMeasurement
        // With no upload endpoints the job reports this name and transfers nothing.
        assertEquals("server-list-empty-error", upload.serverName)
        assertEquals(0L, upload.transferredBytes)
    }

    @Test
    fun downloadReadsFromTheNearestEndpointUntilTheBodyEndsTheThresholdOrTheTimeout() {
        run(JobType.LATENCY, 6L) // the download picks among its endpoints as the upload does
        // Returns the result together with the bytes the server sent during that run, taken as the
        // difference of its counter.
        fun download(size: Long, threshold: Long, duration: Long, query: String = ""): Pair<SpeedMeasurement, Long> {
            val before = server.bytesSent.get()
            val result = run(JobType.DOWNLOAD_SPEED, 6L, "$size$query", threshold, duration) as SpeedMeasurement
            assertEquals("cloudflare-near", result.serverName)
            assertEquals((result.testEndTime - result.testStartTime).toDouble(), result.transferredBytes * 8.0 / result.throughput, 2.0)
            return result to server.bytesSent.get() - before
        }
        // 2^40 bytes is a body no run finishes, so only the threshold or the timeout can end those
        // downloads.
        val endless = 1L shl 40
        // Each of the two threads leaves its first block (at most 8 KiB) uncounted.
        val whole = download(16L shl 20, 0L, 10_000L).first
        // Two threads each read the 16 MiB body, which is 33_554_432 bytes. Less up to 8192
        // uncounted bytes each, the total lies in [33_538_048, 33_554_432).
        assertTrue(whole.transferredBytes in 2 * (16L shl 20) - 2 * 8192 until 2 * (16L shl 20))
        assertTrue(whole.testEndTime - whole.testStartTime < 10_000L)
        assertEquals(listOf("127.0.0.1", "127.0.0.1"), listOf(whole.host, whole.ip))
        assertEquals("127.0.0.1", locator.jobResultSaver().getIp(6L))

        val (threshold, _) = download(endless, 16L shl 20, 10_000L)
        // Counting stops once 16 MiB is passed, overshooting by less than two 8 KiB blocks.
        assertTrue(threshold.transferredBytes in (16L shl 20) until (16L shl 20) + 2 * 8192)

        val (timed, timedSent) = download(endless, 0L, 300L)
        // A 300 ms timeout on an endless body ends within 300–1300 ms, having counted some bytes
        // but no more than were sent.
        assertTrue(timed.testEndTime - timed.testStartTime in 300L..1_300L)
        assertTrue(timed.transferredBytes in 1..timedSent)

        // One connection answers 500: the other thread still reads its whole body.
        val failed = download(4L shl 20, 0L, 10_000L, "&fail").first
        // Only one thread's 4 MiB counts, less its first block of up to 8 KiB.
        assertTrue(failed.transferredBytes in (4L shl 20) - 8192 until (4L shl 20))
    }
}
