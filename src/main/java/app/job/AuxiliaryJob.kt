/*
 * Two public constructors build two kinds of small job through a private one that takes the type,
 * task name and work lambda.
 */
package app.job

import app.data.SharedJobDataRepository
import app.jobs.JobIdFactory
import app.locator.JobResultsStore
import app.persistence.ResultsStore
import app.time.Clock
import location.LocationRepository

// How many results wait to be sent, or the host and IP the task's earlier jobs tested.
class AuxiliaryJob private constructor(type: JobType, taskName: String, work: SimpleJob.() -> Any?) : SimpleJob(type, taskName, work) {
    /**
     * JOB_DATA: each run reports how many results the results store holds, under pending_results.
     */
    constructor(clock: Clock, locationRepository: LocationRepository, resultsStore: ResultsStore, jobDataSource: JobResultsStore,
                jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.JOB_DATA, taskName, { json("pending_results" to jobDataSource.count()) })

    /**
     * SHARED_DATA: reads the host and IP saved under this job's jobId at run time; either one
     * missing is stored as JSON null.
     */
    constructor(jobResultHandler: JobIdFactory, jobResultSaver: SharedJobDataRepository, clock: Clock, taskName: String) :
        this(JobType.SHARED_DATA, taskName, { json("host" to jobResultSaver.getHost(jobId), "ip" to jobResultSaver.getIp(jobId)) })
}
