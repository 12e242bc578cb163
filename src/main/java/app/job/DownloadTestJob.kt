/*
 * Runs one download speed test per job run and turns it into a DownloadResult. Data flows from the
 * speed-test config and this job's latency results, through ServerSelector's choice among the
 * configured download endpoints, into DownloadTest against that endpoint's download URL, then into
 * the saved host and IP and the final record. Shared state comes from two places, jobResultSaver
 * keyed by jobId and testFactory.sharedData. Any exception, including the case with no endpoint,
 * reaches SimpleJob, which reports onError.
 */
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
import app.results.LatencyResult
import app.runner.TestRunner
import app.speedconfig.EndpointEntry
import app.speedtest.ServerSelector
import app.speedtest.TestPhase
import app.speedtest.TestResult
import app.test.TestFactory
import app.time.Clock
import com.google.android.gms.internal.measurement.Q1_2
import download.DownloadTest
import results.DownloadResult

// Downloads from the download endpoint nearest by the run's latency results (a random one without them), as the upload picks
// its server, and reports a DownloadResult: bytes, samples, throughput (bits per ms) and the server.
class DownloadTestJob(
    jobResultHandler: JobIdFactory, jobResultSaver: SharedJobDataRepository, latencyResultItemMapper: ResultItemMapper,
    networkStateRepository: EncoderParams, serverSelector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector,
    speedTestConfigMapper: CrashReportingMapper, telephonyFactory: JobFactory, testRunner: TestRunner,
    connectionRepository: ConnectionRepository, clock: Clock, context: Context, connectionSwitcherFactory: Q1_2,
    taskName: String, testFactory: TestFactory
) : SimpleJob(JobType.DOWNLOAD_SPEED, taskName, {
    // DispatchRunnable kind 3 threads read the endpoint's connection (Dispatcher kind 20); see DownloadTest.
    val config = speedTestConfigMapper.buildSpeedTestConfig(measurementConfig.speedTestConfig)
    /**
     * Locks the map itself while reading this job's entry; a missing entry gives null, which
     * orEmpty below turns into no latencies.
     */
    val latencies = synchronized(jobResultSaver.latencyResults) { jobResultSaver.latencyResults[jobId] as List<*>? }
    val shared = testFactory.sharedData
    val selector = ServerSelector(shared.latencyResults as Context, shared.telephonyManager, shared.deviceStatus, config,
        latencies.orEmpty().map { latencyResultItemMapper.mapBack(it as LatencyResult) }, shared.selectionConfig, shared.selectionStore)
    val names = config.downloadEndpoints.orEmpty().map { it.name }
    /**
     * The selector's pick is kept only if it names a configured endpoint: with endpoints a and b
     * and a pick of c, a random one of a and b is used; with no endpoints the job throws.
     */
    val name = selector.selectServer(names).takeIf { it in names } ?: names.randomOrNull() ?: throw IllegalStateException("No download endpoint")
    val result = DownloadTest.run(
        EndpointEntry(name, selector.buildUrl(name, TestPhase.DOWNLOAD)), config.downloadDurationMs, config.downloadThreads,
        config.downloadThresholdBytes, config.uploadReportInterval, config.uploadSampleLimit, config, shared, testFactory.threadFactory, null
    )
    // As the upload keeps them: the run's host and IP are written only when neither is saved yet.
    if (jobResultSaver.getHost(jobId).isNullOrBlank() && jobResultSaver.getIp(jobId).isNullOrBlank()) {
        jobResultSaver.saveHost(result.host, jobId)
        jobResultSaver.saveIp(result.ip, jobId)
    }
    val byteSamples = TestResult.joinSamples(result.bufferByteSamples)
    val timeSamples = TestResult.joinSamples(result.bufferTimeSamples)
    /**
     * A missing IP or host becomes an empty string; the record starts with a fresh id from
     * jobResultHandler, followed by this job's jobId.
     */
    DownloadResult(
        jobResultHandler.newId(), jobId, taskName, JobType.DOWNLOAD_SPEED.name, dataEndpoint, System.currentTimeMillis(),
        result.testStartTime, -1L, result.bufferThroughput(), result.bufferBytes, null, byteSamples, timeSamples, result.ip.orEmpty(),
        result.host.orEmpty(), result.serverPort, name, networkStateRepository.getConnectionType(), connectionRepository.getNetworkType(),
        result.trafficMode.value, result.bufferThroughput(), result.bufferThroughput(), result.testEndTime, byteSamples, timeSamples
    )
})
