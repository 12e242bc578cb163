/*
 * Builds its job type from typeName with JobType.valueOf, so an unknown name throws when the job
 * is constructed, not when it runs.
 */
package app.job

import app.jobs.JobIdFactory
import app.time.Clock
import com.google.android.gms.tasks.Tasks
import location.LocationRepository
import java.util.concurrent.TimeUnit

// The device location, null where there is none; with refresh it first waits, within the configured time, for the fix it asks for.
class LocationJob(typeName: String, refresh: Boolean, locationRepository: LocationRepository, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
    SimpleJob(JobType.valueOf(typeName), taskName, {
        /**
         * A timeout or any other failure while waiting gives null, so the job falls back to the
         * last known location instead of failing.
         */
        val fix = if (!refresh) null else try {
            Tasks.await(locationRepository.requestLocation(), measurementConfig.locationConfig.timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            null
        }
        val location = fix ?: locationRepository.lastLocation
        /**
         * json stores null fields as JSON null, so all five keys are always present, even without
         * any location.
         */
        json("LATITUDE" to location?.latitude, "LONGITUDE" to location?.longitude, "LOC_ACCURACY" to location?.accuracy,
            "LOC_PROVIDER" to location?.provider, "LOC_TIME" to location?.time)
    })
