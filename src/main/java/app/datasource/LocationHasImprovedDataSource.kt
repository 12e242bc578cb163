package app.datasource

import app.locator.JobResultsStore
import app.triggerbase.TriggerDataSource
import location.LocationRepository

class LocationHasImprovedDataSource(@JvmField val locationRepository: LocationRepository, @JvmField val store: JobResultsStore) :
    TriggerDataSource()
