package app.job

import app.jobs.JobIdFactory
import app.time.Clock
import location.LocationRepository

// The device location; with refresh it first asks for a new fix.
class LocationJob(typeName: String, refresh: Boolean, locationRepository: LocationRepository, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
    SimpleJob(JobType.valueOf(typeName), taskName, {
        if (refresh) locationRepository.requestLocation()
        val location = locationRepository.lastLocation
        json("LATITUDE" to location.latitude, "LONGITUDE" to location.longitude, "LOC_ACCURACY" to location.accuracy,
            "LOC_PROVIDER" to location.provider, "LOC_TIME" to location.time)
    })
