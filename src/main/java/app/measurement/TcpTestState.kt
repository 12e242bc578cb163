/*
 * Sets up UdpTestJob for the plain UDP run: job name "UDP", session kind 5 and no response
 * verification, with tests taken from the config's udpConfig. UdpTestJob calls record() once the
 * runner returns, and record() reads the lateinit result, which throws if nothing assigned it
 * during the run.
 */
package app.measurement

import android.content.Context
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.jobs.JobIdFactory
import app.locator.TestSettings
import app.results.TcpTestRecord
import app.time.Clock
import app.udp.PayloadRecord
import app.udp.UdpTestConfig
import org.json.JSONObject
import validation.PacketValidator

// The plain UDP test (JobFactory's UDP job): replies checked against the sent payloads' validated bytes.
class TcpTestState(
    context: Context,
    testFactory: app.test.TestFactory,
    clock: Clock,
    crashReporter: CrashReporter,
    jobResultSaver: SharedJobDataRepository,
    testSettings: TestSettings,
    payloadValidator: PacketValidator,
    serviceStateDetector: Any,
    testRunner: Any,
    serverSelector: Any,
    connectionRepository: app.connection.ConnectionRepository,
    jobIdFactory: JobIdFactory,
    taskName: String
) : UdpTestJob(
    context, testFactory, clock, crashReporter, jobResultSaver, testSettings, payloadValidator, serviceStateDetector,
    testRunner, serverSelector, connectionRepository, jobIdFactory, taskName, "UDP", 5, false
) {
    /**
     * Nothing in this class or its bases clears it, so a reused instance keeps the states from
     * earlier runs.
     */
    val payloadValidationStates = ArrayList<Int>()

    lateinit var result: TcpTestRecord

    /**
     * Throws when no config is set. An empty list makes runTest report an error without running
     * the runner.
     */
    override fun tests(): List<UdpTestConfig> = getTaskConfig().measurementConfig.udpConfig.tests

    override fun record(): Any? = result

    companion object {
        /**
         * Gives the same JSON as UdpTestJob.payloadEvent: sent picks SENT with sendTime, otherwise
         * RECEIVED with receiveTime.
         */
        fun createPayloadEvent(target: TcpTestState, sent: Boolean, record: PayloadRecord): JSONObject = payloadEvent(sent, record)
    }
}
