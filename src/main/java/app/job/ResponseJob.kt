/*
 * Runs the HTTP HEAD latency test against the configured endpoints and returns the winner's URL
 * and its latency in milliseconds as JSON.
 */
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
import tests.EndpointTester

// HTTP HEAD latency: the fastest of the configured endpoints that answers, with its timeouts.
class ResponseJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultSaver: SharedJobDataRepository, jobResultHandler: JobIdFactory,
    testRunner: TestRunner, serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository, taskName: String
) : SimpleJob(JobType.HTTP_HEAD_LATENCY, taskName, {
    /**
     * A new EndpointTester is made for each run; a null result means none answered, and the
     * exception makes SimpleJob report onError instead of a result.
     */
    val fastest = EndpointTester().testEndpoints(measurementConfig.httpHeadLatencyConfig.endpoints)
        ?: throw IllegalStateException("No endpoint answered")
    json("url" to fastest.url, "latency_ms" to fastest.latencyMs)
})
