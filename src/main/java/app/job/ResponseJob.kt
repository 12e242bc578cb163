package app.job

import android.content.Context
import app.connection.ConnectionRepository
import app.data.SharedJobDataRepository
import app.detection.ContinuousNetworkDetector
import app.jobs.JobIdFactory
import app.measurement.ServiceStateDetector
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import java.net.HttpURLConnection
import java.net.URL

// HTTP HEAD latency to the first configured endpoint, with its timeouts.
class ResponseJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultSaver: SharedJobDataRepository, jobResultHandler: JobIdFactory,
    testRunner: TestRunner, serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository, taskName: String
) : SimpleJob(JobType.HTTP_HEAD_LATENCY, taskName, {
    val start = System.currentTimeMillis()
    val endpoint = measurementConfig.httpHeadLatencyConfig.endpoints.firstOrNull() ?: throw IllegalStateException("No endpoint")
    val code = (URL(endpoint.url).openConnection() as HttpURLConnection).run {
        requestMethod = "HEAD"
        instanceFollowRedirects = endpoint.followRedirects
        connectTimeout = endpoint.connectionTimeoutMs
        readTimeout = endpoint.testTimeoutMs
        responseCode.also { disconnect() }
    }
    json("response_code" to code, "latency_ms" to System.currentTimeMillis() - start)
})
