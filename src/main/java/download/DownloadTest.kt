/*
 * Runs one download measurement to completion on the calling thread. It wires a latch to the
 * runner's onDone, initializes the runner, sizes the start barrier, starts threadCount workers,
 * resolves the host, starts the runner's clock and then runs the kind 5 step itself. It returns
 * the same TestResult object that the runner was given, once onDone has fired.
 */
package download

import app.components.MeasurementComponents
import app.delegate.Dispatcher
import app.speedconfig.EndpointEntry
import app.speedtest.SpeedTestResult
import app.speedtest.TestCallback
import app.speedtest.TestPhase
import app.speedtest.TestResult
import logging.LogEntry
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadFactory
import tasks2.DispatchRunnable

// The download test: threadCount DispatchRunnable kind 3 threads read the endpoint's connection
// (Dispatcher kind 20) from the start barrier on, until durationMs pass or thresholdBytes arrive.
object DownloadTest {
    @JvmStatic
    fun run(
        endpoint: EndpointEntry,
        durationMs: Long,
        threadCount: Int,
        thresholdBytes: Long,
        reportInterval: Long,
        sampleLimit: Int,
        config: SpeedTestResult,
        sharedData: MeasurementComponents,
        threadFactory: ThreadFactory,
        events: ((String, Array<LogEntry>) -> Unit)?
    ): TestResult {
        val result = TestResult(-1, -1, emptyList())
        // The first onDone opens this latch; any later onDone call changes nothing.
        val done = CountDownLatch(1)
        val runner = DownloadThread(
            Dispatcher(endpoint), durationMs, threadCount, config, sharedData, reportInterval, sampleLimit,
            thresholdBytes, threadFactory, events
        )
        runner.listener = object : TestCallback {
            override fun onStarted(testResult: TestResult?) {}
            override fun onResultReady(testResult: TestResult?) {}
            override fun onFinished() {}
            override fun onDone() = done.countDown()
        }
        // Runs before any worker starts, so every worker begins with the phase and result already
        // in place.
        runner.initialize(TestPhase.DOWNLOAD, result)
        // One party per download thread and one for this thread (kind 5), which also counts as done.
        runner.startBarrier = CyclicBarrier(threadCount + 1)
        // With threadCount 4, both the barrier and partyCount are 5.
        runner.partyCount = threadCount + 1
        result.serverName = endpoint.name
        for (index in 0 until threadCount) {
            val thread = threadFactory.newThread(DispatchRunnable(runner, 3))
            thread.name = "DOWNLOAD-THREAD-$index"
            // Registered before start, so the runner holds each worker before that worker runs.
            runner.registerThread(thread)
            thread.start()
        }
        // A malformed url throws out of run. For an https url without a port, port is -1 here and
        // the call below falls back to the scheme's default of 443.
        val url = URL(endpoint.url)
        // A failed lookup leaves ip null instead of ending the test; the host name is still passed
        // to start.
        val ip = try {
            InetAddress.getByName(url.host).hostAddress
        } catch (e: Exception) {
            null
        }
        // The clock starts before the barrier lets the threads read, so that it holds all their bytes.
        runner.start(url.host, ip, if (url.port != -1) url.port else url.defaultPort)
        DispatchRunnable(runner, 5).run()
        // There is no timeout, so run returns only after onDone.
        done.await()
        return result
    }
}
