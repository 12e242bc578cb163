/*
 * The caller supplies the job type and result types, so the same code serves several send jobs.
 */
package app.job

import app.crash.CrashReporter
import app.datasource.DeviceStateRepository
import app.jobs.JobIdFactory
import app.locator.DataLimitsRepository
import app.locator.JobResultsStore
import app.network.EncoderParams
import app.store.ConfigurationStore
import app.time.Clock
import app.uploader.JobResultsUploader

// Uploads the stored results of the given types (all when empty) and drops them once sent.
class SendResultsJob(
    configurationStore: ConfigurationStore, deviceStateRepository: DeviceStateRepository, uploader: JobResultsUploader,
    crashReporter: CrashReporter, clock: Clock, dataLimitsRepository: DataLimitsRepository, jobResultsStore: JobResultsStore,
    networkStateRepository: EncoderParams, resultTypes: List<String>, type: JobType, jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(type, taskName, {
    val pending = jobResultsStore.pending(resultTypes)
    /**
     * An empty pending list skips the uploader entirely; otherwise the upload goes to the task's
     * data endpoint.
     */
    val sent = if (pending.isEmpty()) 0 else uploader.upload(pending, dataEndpoint)
    /**
     * Any positive count removes the whole list that was read; 0 keeps everything for a later run.
     */
    if (sent > 0) jobResultsStore.remove(pending)
    json("sent" to sent)
})
