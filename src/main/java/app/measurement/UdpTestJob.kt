/*
 * Runs one UDP test per run. After the base reset, the subclass's configured tests are read. An
 * empty list finishes the job and reports an error. Otherwise one test is picked at random and run
 * by a UdpTestRunner. The runner reports through a TypedAdapter that wraps this job with the
 * subclass's session kind, and it logs through a TestEventRecorder into this job's events. When
 * runner.runTest returns on the calling thread, the job is marked finished and record() goes to
 * the listener. The subclasses differ only in job name, session kind, verification flag, test
 * source and result type.
 */
package app.measurement

import android.content.Context
import android.net.ConnectivityManager
import app.adapter.TypedAdapter
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.jobs.JobIdFactory
import app.locator.TestSettings
import app.time.Clock
import app.udp.PayloadRecord
import app.udp.UdpTestConfig
import app.udp.UdpTestRunner
import org.json.JSONObject
import validation.PacketValidator

// Shared part of the two UDP jobs: picks a configured test, runs it through UdpTestRunner with this job as session.
abstract class UdpTestJob(
    val context: Context,
    val testFactory: app.test.TestFactory,
    clock: Clock,
    val crashReporter: CrashReporter,
    val endpointRepository: SharedJobDataRepository,
    val testSettings: TestSettings,
    val payloadValidator: PacketValidator,
    serviceStateDetector: Any,
    eventRecorder: Any,
    continuousNetworkDetector: Any,
    connectionRepository: app.connection.ConnectionRepository,
    jobIdFactory: JobIdFactory,
    taskName: String,
    val jobName: String,
    private val sessionKind: Int,
    private val verifyResponses: Boolean
) : BaseNetworkTask(jobIdFactory, eventRecorder, clock, continuousNetworkDetector, serviceStateDetector, connectionRepository, taskName) {
    /**
     * Assigned only in runTest, after a non-empty test list. Reading it before then throws.
     */
    lateinit var udpConfigItem: UdpTestConfig

    /**
     * Example: "manual-sdk-job-7" is not scheduled, while any name without that prefix is.
     */
    val isScheduled: Boolean get() = !taskName.startsWith("manual-sdk-job")

    val payloadEventsEnabled: Boolean get() = testSettings.payloadEventsEnabled

    /**
     * Builds a new sink on every read, and is null while no listener is set.
     */
    val eventSink: PayloadEventSink? get() = listener?.let { PayloadEventSink(it) }

    abstract fun tests(): List<UdpTestConfig>

    abstract fun record(): Any?

    override fun getTypeName(): String = jobName

    fun resultId(): Long = getResultId()

    /**
     * -1 gives null, TYPE_WIFI gives "WIFI" and TYPE_MOBILE gives "MOBILE". An unlisted type such
     * as 7 gives "TYPE_7".
     */
    @Suppress("DEPRECATION")
    fun networkName(): String? = when (val type = getNetworkType()) {
        -1 -> null
        ConnectivityManager.TYPE_WIFI -> "WIFI"
        ConnectivityManager.TYPE_MOBILE -> "MOBILE"
        else -> "TYPE_$type"
    }

    override fun runTest(jobId: Long, dataEndpoint: String, autoStart: Boolean) {
        // Must run first: the base resets the result id, network baseline and events before any
        // test is chosen.
        super.runTest(jobId, dataEndpoint, autoStart)
        val tests = tests()
        // Marks the job finished before reporting the error, and sends no result.
        if (tests.isEmpty()) {
            markFinished(jobId)
            listener?.onError(jobName, "No $jobName test configured")
            return
        }
        // Each run may pick a different entry. With one configured test, that test is always used.
        udpConfigItem = tests.random()
        val runner = UdpTestRunner(
            udpConfigItem, clock, testFactory.trafficStatTagger as io.sentry.internal.debugmeta.c_2,
            testFactory.threadFactory as java.util.concurrent.ThreadFactory, null, verifyResponses
        )
        // The runner reports its progress through this job, wrapped with the kind that the
        // subclass passed (5 or 6).
        runner.session = TypedAdapter(this, sessionKind)
        runner.log = TestEventRecorder(this)
        runner.runTest()
        // Reached only after runner.runTest returns, so record() reads whatever the run left
        // behind.
        markFinished(jobId)
        listener?.onResult(jobName, record())
    }

    companion object {
        /**
         * Example: sent = true gives direction SENT and time = sendTime; sent = false gives
         * RECEIVED and receiveTime. The indexes and status are copied either way.
         */
        fun payloadEvent(sent: Boolean, record: PayloadRecord): JSONObject = JSONObject()
            .put("direction", if (sent) "SENT" else "RECEIVED")
            .put("packet_index", record.packetIndex)
            .put("response_index", record.responseIndex)
            .put("time", if (sent) record.sendTime else record.receiveTime)
            .put("status", record.status)
    }
}
