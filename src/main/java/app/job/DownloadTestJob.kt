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
import java.net.URL

// Downloads from the speed test's first download endpoint and reports bytes, time and throughput (bits per ms).
class DownloadTestJob(
    jobResultHandler: JobIdFactory, jobResultSaver: SharedJobDataRepository, latencyResultItemMapper: ResultItemMapper,
    networkStateRepository: EncoderParams, serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector,
    speedTestConfigMapper: CrashReportingMapper, telephonyFactory: JobFactory, testRunner: TestRunner,
    connectionRepository: ConnectionRepository, clock: Clock, context: Context, connectionSwitcherFactory: Q1_2,
    taskName: String, testFactory: TestFactory
) : SimpleJob(JobType.DOWNLOAD_SPEED, taskName, {
    val start = System.currentTimeMillis()
    var bytes = 0L
    val endpoint = measurementConfig.speedTestConfig.bundle.downloadEndpoints?.firstOrNull() ?: throw IllegalStateException("No download endpoint")
    URL(endpoint.endpoint).openStream().use { input ->
        val buffer = ByteArray(16384)
        while (isActive) {
            val n = input.read(buffer)
            if (n < 0) break
            bytes += n
        }
    }
    val elapsed = System.currentTimeMillis() - start
    json("bytes" to bytes, "duration_ms" to elapsed, "throughput" to if (elapsed == 0L) -1 else bytes * 8 / elapsed,
        "connection_type" to networkStateRepository.getConnectionType())
})
