/*
 * Compares each non-null location update with the last fix kept, and fires an improvement trigger
 * when the accuracy radius shrinks.
 */
package app.datasource

import android.location.Location
import app.locator.JobResultsStore
import app.monitor.TriggerMonitor
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource
import location.LocationRepository
import location.LocationUpdateListener

// The location repository's update brought a fix more accurate than the one before.
class LocationHasImprovedDataSource(@JvmField val locationRepository: LocationRepository, @JvmField val store: JobResultsStore) :
    TriggerDataSource(), LocationUpdateListener {
    /**
     * Holds the last non-null fix seen; it is not cleared when feeding stops.
     */
    private var previous: Location? = null

    override fun feed(monitor: TriggerMonitor, on: Boolean) {
        if (on) locationRepository.updateListeners.add(this) else locationRepository.updateListeners.remove(this)
    }

    override fun onLocationChanged(location: Location?) {
        if (location == null) return
        // A smaller radius is better: 20 m after 50 m fires, 50 m after 20 m does not, and the
        // first fix always fires.
        if (previous.let { it == null || location.accuracy < it.accuracy }) fire(TriggerType.LOCATION_HAS_IMPROVED)
        // Updated even without firing, so each comparison is against the latest fix, not the best
        // one.
        previous = location
    }
}
