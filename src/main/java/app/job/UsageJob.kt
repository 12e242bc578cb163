/*
 * Builds a results-usage or a data-usage job. Each public constructor fixes the JobType and a work
 * lambda that reads its count only when the job runs.
 */
package app.job

import app.jobs.JobIdFactory
import app.locator.DataUsageReader
import app.locator.JobResultsStore
import app.time.Clock

// Stored results waiting to be sent, or the app's data usage in bytes.
class UsageJob private constructor(type: JobType, taskName: String, work: SimpleJob.() -> Any?) : SimpleJob(type, taskName, work) {
    constructor(jobResultsStore: JobResultsStore, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.RESULTS_USAGE, taskName, { json("pending_results" to jobResultsStore.count()) })

    /**
     * appBytes sums this uid's received and sent bytes as TrafficStats counts them.
     */
    constructor(dataUsageReader: DataUsageReader, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.DATA_USAGE, taskName, { json("SDK_DATA_USAGE_INFO" to dataUsageReader.appBytes()) })
}
