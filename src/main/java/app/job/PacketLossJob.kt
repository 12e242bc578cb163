package app.job

import android.content.Context
import app.connection.ConnectionRepository
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.detection.ContinuousNetworkDetector
import app.formatter.ValueFormatter
import app.jobs.JobIdFactory
import app.locator.TestSettings
import app.measurement.ServiceStateDetector
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import validation.PacketValidator

// Packet loss over the configured UDP verification test.
class PacketLossJob(
    context: Context, testFactory: TestFactory, clock: Clock, crashReporter: CrashReporter, jobResultSaver: SharedJobDataRepository,
    secondaryProbe: PacketValidator, valueFormatter: ValueFormatter, testSettings: TestSettings, serviceStateDetector: ServiceStateDetector,
    testRunner: TestRunner, serverSelector: ContinuousNetworkDetector, connectionRepository: ConnectionRepository,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.UDP_PACKET_LOSS, taskName, { PacketTestJob.probe(measurementConfig.udpVerificationConfig.tests.firstOrNull()) })
