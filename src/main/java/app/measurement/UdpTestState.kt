/*
 * Sets up UdpTestJob for the verification run: job name "UDP_VERIFICATION", session kind 6 and
 * response verification on, with tests from udpVerificationConfig. It holds the per-packet state
 * that the runner fills through the session adapter: sent and received payload records, response
 * ages, raw responses, response and payload states, a verified count and the server verification
 * value. UdpTestJob reads result through record() after the runner returns, and that read throws
 * if result was never assigned.
 */
package app.measurement

import android.content.Context
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.TestSettings
import app.results.UdpTestRecord
import app.time.Clock
import app.udp.PayloadRecord
import app.udp.UdpTestConfig
import logging.LogEntry
import org.json.JSONObject
import validation.PacketValidator
import java.util.Collections

// The UDP verification test (JobFactory's UDP packet-loss job): token and server verification checked per packet.
class UdpTestState(
    context: Context,
    testFactory: app.test.TestFactory,
    clock: Clock,
    crashReporter: CrashReporter,
    jobResultSaver: SharedJobDataRepository,
    payloadValidator: PacketValidator,
    val valueFormatter: ValueFormatter,
    testSettings: TestSettings,
    serviceStateDetector: Any,
    testRunner: Any,
    serverSelector: Any,
    connectionRepository: app.connection.ConnectionRepository,
    jobIdFactory: JobIdFactory,
    taskName: String
) : UdpTestJob(
    context, testFactory, clock, crashReporter, jobResultSaver, testSettings, payloadValidator, serviceStateDetector,
    testRunner, serverSelector, connectionRepository, jobIdFactory, taskName, "UDP_VERIFICATION", 6, true
) {
    /**
     * Wrapped with Collections.synchronizedMap, so single puts and gets from different threads are
     * serialised. Iterating over one still needs a lock on that map.
     */
    val payloadsSent: MutableMap<Int, PayloadRecord> = Collections.synchronizedMap(HashMap())
    val payloadsReceived: MutableMap<Int, PayloadRecord> = Collections.synchronizedMap(HashMap())
    val responseAgesInNanosMapping: MutableMap<Int, Long?> = Collections.synchronizedMap(HashMap())
    val rawResponses = ArrayList<String>()
    val responseStates = ArrayList<Int>()
    val payloadStates = ArrayList<Int>()
    /**
     * Starts at 0, and nothing in this class or its bases resets it between runs.
     */
    var verifiedResponseCount = 0

    // The job's name is its JobType's, which prepareTask rebuilds it by; its results say UDP_VERIFICATION.
    override fun name(): String = app.job.JobType.UDP_PACKET_LOSS.name

    /**
     * Volatile, so a value written on one thread is visible to readers on other threads.
     */
    @Volatile
    var serverVerificationResponse = 0L

    lateinit var result: UdpTestRecord

    /**
     * Throws when no config is set. An empty list makes runTest report an error instead of
     * running.
     */
    override fun tests(): List<UdpTestConfig> = getTaskConfig().measurementConfig.udpVerificationConfig.tests

    override fun record(): Any? = result

    /**
     * Spreads the array into recordEvent's varargs. An empty array records just the name and time.
     */
    fun addCustomEvent(name: String, entries: Array<LogEntry>) = recordEvent(name, *entries)

    companion object {
        // Gives the same JSON as UdpTestJob.payloadEvent for the given direction and record.
        fun createPayloadEvent(target: UdpTestState, sent: Boolean, record: PayloadRecord): JSONObject = payloadEvent(sent, record)
    }
}
