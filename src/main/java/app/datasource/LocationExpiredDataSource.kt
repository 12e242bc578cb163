/*
 * Subscribes to location updates only while fed on, and fires an expiry trigger for each null
 * update.
 */
package app.datasource

import android.location.Location
import app.locator.JobResultsStore
import app.monitor.TriggerMonitor
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource
import location.LocationRepository
import location.LocationUpdateListener

// The location repository's update brought no fix: the one it holds is no longer current.
class LocationExpiredDataSource(@JvmField val locationRepository: LocationRepository, @JvmField val store: JobResultsStore) :
    TriggerDataSource(), LocationUpdateListener {
    override fun feed(monitor: TriggerMonitor, on: Boolean) {
        // Feeding off removes this listener, so no updates arrive until it is fed on again.
        if (on) locationRepository.updateListeners.add(this) else locationRepository.updateListeners.remove(this)
    }

    override fun onLocationChanged(location: Location?) {
        // Non-null fixes are ignored here.
        if (location == null) fire(TriggerType.LOCATION_EXPIRED)
    }
}
