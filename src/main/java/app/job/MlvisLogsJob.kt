/*
 * The job type comes from the caller; each run lists the mlvis folder under the app's files
 * directory and passes all its entries to the zip uploader in one call.
 */
package app.job

import android.content.Context
import app.crash.CrashReporter
import app.datasource.DeviceStateRepository
import app.jobs.JobIdFactory
import app.locator.DataLimitsRepository
import app.network.EncoderParams
import app.persistence.ResultsStore
import app.store.ConfigurationStore
import app.time.Clock
import app.upload.UrlConnectionZipUploader
import java.io.File

// Zips the SDK's log files and uploads them to the MLVIS export URL.
class MlvisLogsJob(
    context: Context, configurationStore: ConfigurationStore, deviceStateRepository: DeviceStateRepository, crashReporter: CrashReporter,
    clock: Clock, dataLimitsRepository: DataLimitsRepository, networkStateRepository: EncoderParams,
    zipUploader: UrlConnectionZipUploader, fileGenerator: ResultsStore, jobResultHandler: JobIdFactory, jobType: JobType, taskName: String
) : SimpleJob(jobType, taskName, {
    /**
     * A missing folder lists as null and becomes an empty list; subfolders are included too, since
     * listFiles returns them as well.
     */
    val logs = File(context.filesDir, "mlvis").listFiles()?.toList().orEmpty()
    /**
     * && skips the upload when there are no files; files counts the entries found, whether or not
     * the upload succeeded.
     */
    json("uploaded" to (logs.isNotEmpty() && zipUploader.upload(logs)), "files" to logs.size)
})
