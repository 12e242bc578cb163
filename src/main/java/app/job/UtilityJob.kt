/*
 * Builds one of three small jobs through overloaded constructors, which Kotlin tells apart by
 * their parameter types. Each one hands its JobType and work lambda to the private constructor.
 */
package app.job

import app.jobs.JobIdFactory
import app.network.EncoderParams
import app.persistence.ResultsStore
import app.settings.ConfigUpdater
import app.test.TestFactory
import app.time.Clock
import location.LocationRepository

// Config refresh, last known location, or the current connection type, by constructor.
class UtilityJob private constructor(type: JobType, taskName: String, work: SimpleJob.() -> Any?) : SimpleJob(type, taskName, work) {
    /**
     * The JSON holds whatever update() returns at the moment the job runs.
     */
    constructor(configUpdater: ConfigUpdater, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.CONFIG_UPDATE, taskName, { json("updated" to configUpdater.update()) })

    constructor(clock: Clock, locationRepository: LocationRepository, resultsStore: ResultsStore, jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.LAST_LOCATION, taskName, {
            // When no location is known, all three values are null.
            val location = locationRepository.lastLocation
            json("latitude" to location?.latitude, "longitude" to location?.longitude, "time" to location?.time)
        })

    constructor(testFactory: TestFactory, clock: Clock, networkStateRepository: EncoderParams, jobResultHandler: JobIdFactory, taskName: String) :
        this(JobType.NETWORK_TYPE, taskName, { json("connection_type" to networkStateRepository.getConnectionType()) })
}
