/*
 * Runs the speed test on a worker thread, and start posts each phase and the final result to the
 * main thread. run narrows the config to the picked server and runs the three jobs in order under
 * one id. It then maps their results and the last location into one SpeedTestResult.
 */
package app.locationtest

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.job.JobType
import app.job.SimpleJob
import app.jobcore.JobListener
import app.location.ConfigHolder
import app.location.mapper.ResultMapperRegistry
import app.locationsource.LocationDataSource
import app.locator.ServiceLocatorImpl
import app.measurement.BaseNetworkTask
import app.measurement.JobConfig
import app.permissions.PermissionChecker
import app.permissions.PermissionHelper
import app.report.mapping.JobResultDataMapper
import app.results.SpeedTestSummary
import app.speedtest.TestPhase
import jobs.JobResult
import measurement.Endpoint
import measurement.MeasurementConfig
import measurement.SdkConfig
import model.SpeedTestResult
import kotlin.concurrent.thread

// The home screen's speed test: the SDK's latency, download and upload jobs, as its JobFactory builds them, run in
// turn off the main thread with the speed-test section of the SDK's configuration; their results make one saved test.
class SpeedViewModel(
    @JvmField val locationDataSource: LocationDataSource,
    @JvmField val resultMapperRegistry: ResultMapperRegistry,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val permissionHelper: PermissionHelper,
    @JvmField val configHolder: ConfigHolder
) {
    // The server picked in the search card; null leaves the pick to the jobs.
    @Volatile
    var server: String? = null

    /**
     * The config is read again on each call, so a run uses the configuration current when it
     * starts.
     */
    private fun config(context: Context): MeasurementConfig =
        (ServiceLocatorImpl.init(context).configRepository().s as SdkConfig).measurementConfig

    // The speed-test servers that the configuration names.
    fun serverNames(context: Context): List<String> = with(config(context).speedTestConfig.bundle) {
        // Absent lists are skipped, and distinct keeps first appearances: ping [A, B] with
        // download [A] gives [A, B].
        listOfNotNull(pingEndpoints, downloadEndpoints, uploadEndpoints).flatten().map { it.name }.distinct()
    }

    // onPhase and onEnd run on the main thread; onEnd gets null when a job failed.
    fun start(context: Context, onPhase: (TestPhase) -> Unit, onEnd: (SpeedTestResult?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        // Each start spawns its own thread. Results live in run's locals, so server is the only
        // state shared between runs.
        thread(name = "SpeedTest") {
            val result = try {
                // The application context is passed so that the thread holds no Activity.
                run(context.applicationContext) { main.post { onPhase(it) } }
            } catch (e: Exception) {
                // Any Exception becomes a null result, including a getLong or getString in run
                // that finds no such field. An Error is not caught, and onEnd is then never
                // called.
                null
            }
            // onEnd is posted through the same Handler after every phase post, so it arrives last.
            main.post { onEnd(result) }
        }
    }

    private fun run(context: Context, onPhase: (TestPhase) -> Unit): SpeedTestResult? {
        val locator = ServiceLocatorImpl.init(context)
        val config = config(context).let { base ->
            val picked = server ?: return@let base
            // A list keeps only the endpoints whose name matches the pick, or stays whole when
            // none match. With [A, B], pick B gives [B] and pick C gives [A, B]; a null list stays
            // null.
            fun List<Endpoint>?.named() = this?.filter { it.name == picked }?.ifEmpty { this }
            val speed = base.speedTestConfig
            base.copy(speedTestConfig = speed.copy(bundle = speed.bundle.copy(downloadEndpoints = speed.bundle.downloadEndpoints.named(),
                uploadEndpoints = speed.bundle.uploadEndpoints.named(), pingEndpoints = speed.bundle.pingEndpoints.named())))
        }
        // One id for the run: the upload job reads the latency job's results under it.
        val runId = locator.jobResultHandler().newId()
        // Each job's listener fills this map, and it is read right after execute returns. A result
        // delivered later therefore counts as missing.
        val results = HashMap<TestPhase, Any>()
        for ((type, phase) in listOf(JobType.LATENCY to TestPhase.LATENCY, JobType.DOWNLOAD_SPEED to TestPhase.DOWNLOAD,
                JobType.UPLOAD_SPEED to TestPhase.UPLOAD)) {
            // The phase is announced before its job is built.
            onPhase(phase)
            // Each job takes the narrowed config through whichever of the two types it is. A job
            // of neither type keeps its own config.
            val job = locator.jobFactory().createJob(type, "speed-test")
            (job as? BaseNetworkTask)?.taskConfig = JobConfig(config)
            (job as? SimpleJob)?.measurementConfig = config
            // Partial results and errors are dropped, so a failure shows only as a missing result.
            job.listener = object : JobListener {
                override fun onPartialResult(jobType: String, result: Any?) = Unit

                override fun onResult(jobType: String, result: Any?) {
                    if (result != null) results[phase] = result
                }

                override fun onError(jobType: String, reason: String) = Unit
            }
            job.execute(runId, "", false)
            // A missing result ends the whole run with null. A null latencyMs counts as -1 and
            // also ends it.
            val result = results[phase] ?: return null
            // No latency server answered: no server is reachable.
            if (result is SpeedTestSummary && (result.latencyMs ?: -1) <= 0) return null
        }
        // The jobs' results as the registry's mappers store them, each value under its field's name.
        val mapper = JobResultDataMapper(JobResultDataMapper.registryMappers(resultMapperRegistry))
        // getValue cannot miss, because the loop returns unless all three phases stored a result.
        // The cast throws for a result that is not a JobResult. A download throughput of 25,000
        // becomes 25.0.
        val (latency, download, upload) = listOf(TestPhase.LATENCY, TestPhase.DOWNLOAD, TestPhase.UPLOAD).map { mapper.map(results.getValue(it) as JobResult) }
        // lastLocation blocks this worker thread while it waits. Without location permission,
        // latitude and longitude stay null.
        val location = if (permissionChecker.hasLocationPermission(context)) locationDataSource.lastLocation() else null
        // Throughputs are in bits per ms (kbit/s); the saved test holds Mbps.
        return SpeedTestResult(
            download = download.getLong("throughput") / 1000.0, upload = upload.getLong("throughput") / 1000.0, ping = latency.getInt("latencyMs"),
            connectionType = upload.getInt("networkType"), serverName = upload.getString("serverName"),
            latitude = location?.latitude, longitude = location?.longitude
        )
    }
}
