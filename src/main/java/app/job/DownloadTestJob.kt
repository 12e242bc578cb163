package app.job

import android.content.Context
import app.config.CrashReportingMapper
import app.config.JobFactory
import app.connection.ConnectionRepository
import app.data.SharedJobDataRepository
import app.detection.ContinuousNetworkDetector
import app.jobs.JobIdFactory
import app.mapper.ResultItemMapper
import app.measurement.ServiceStateDetector
import app.network.EncoderParams
import app.runner.TestRunner
import app.test.TestFactory
import app.time.Clock
import com.google.android.gms.internal.measurement.Q1_2
import download.DownloadTest

// Downloads from the speed test's first download endpoint and reports bytes, time and throughput (bits per ms).
class DownloadTestJob(
    jobResultHandler: JobIdFactory, jobResultSaver: SharedJobDataRepository, latencyResultItemMapper: ResultItemMapper,
    networkStateRepository: EncoderParams, serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector,
    speedTestConfigMapper: CrashReportingMapper, telephonyFactory: JobFactory, testRunner: TestRunner,
    connectionRepository: ConnectionRepository, clock: Clock, context: Context, connectionSwitcherFactory: Q1_2,
    taskName: String, testFactory: TestFactory
) : SimpleJob(JobType.DOWNLOAD_SPEED, taskName, {
    // DispatchRunnable kind 3 threads read the endpoint's connection (Dispatcher kind 20); see DownloadTest.
    val config = speedTestConfigMapper.buildSpeedTestConfig(measurementConfig.speedTestConfig)
    val endpoint = config.downloadEndpoints?.firstOrNull() ?: throw IllegalStateException("No download endpoint")
    val result = DownloadTest.run(
        endpoint, config.downloadDurationMs, config.downloadThreads, config.downloadThresholdBytes, config.uploadReportInterval,
        config.uploadSampleLimit, config, testFactory.sharedData, testFactory.threadFactory, null
    )
    json("bytes" to result.bufferBytes, "duration_ms" to result.bufferDurationMs, "throughput" to result.bufferThroughput(),
        "server" to result.serverName, "ip" to result.ip,
        "connection_type" to networkStateRepository.getConnectionType())
})
