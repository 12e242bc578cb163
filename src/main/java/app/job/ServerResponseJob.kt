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
import java.net.InetSocketAddress
import java.net.Socket

// TCP connect time to each "host:port" of the server list and the configured servers (-1 when it fails).
class ServerResponseJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultSaver: SharedJobDataRepository, serverList: ArrayList<String>,
    jobResultHandler: JobIdFactory, testRunner: TestRunner, serverSelector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector, connectionRepository: ConnectionRepository, taskName: String
) : SimpleJob(JobType.SERVER_RESPONSE, taskName, {
    val times = org.json.JSONObject()
    for (server in serverList + measurementConfig.serverResponseTestConfig.servers.map { it.server }) {
        val start = System.currentTimeMillis()
        times.put(server, try {
            Socket().use { it.connect(InetSocketAddress(server.substringBeforeLast(':'), server.substringAfterLast(':').toInt()), 2000) }
            System.currentTimeMillis() - start
        } catch (e: Exception) {
            -1L
        })
    }
    json("response_times_ms" to times)
})
