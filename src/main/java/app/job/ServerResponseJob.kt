/*
 * Probes each configured server in turn and returns a JSON map from server name to milliseconds.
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
import java.net.InetAddress

// Time for each configured server's host to answer (InetAddress.isReachable: ICMP, else a TCP connect to port 7), -1 when it does not.
// The locator's serverList, which nothing fills, is not read: the servers come from the run's configuration.
class ServerResponseJob(
    context: Context, testFactory: TestFactory, clock: Clock, jobResultSaver: SharedJobDataRepository, serverList: ArrayList<String>,
    jobResultHandler: JobIdFactory, testRunner: TestRunner, serverSelector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector, connectionRepository: ConnectionRepository, taskName: String
) : SimpleJob(JobType.SERVER_RESPONSE, taskName, {
    val times = org.json.JSONObject()
    for (server in measurementConfig.serverResponseTestConfig.servers.map { it.server }) {
        // The start time is taken before the name lookup, so the measured time includes DNS
        // resolution as well as the probe.
        val start = System.currentTimeMillis()
        // Each server waits up to 2000 ms; a failed lookup or probe gives -1. With servers a and
        // b, a answering after 35 ms and b silent, the result is a: 35, b: -1. A repeated server
        // name overwrites its earlier entry.
        times.put(server, try {
            if (InetAddress.getByName(server).isReachable(2000)) System.currentTimeMillis() - start else -1L
        } catch (e: Exception) {
            -1L
        })
    }
    json("response_times_ms" to times)
})
