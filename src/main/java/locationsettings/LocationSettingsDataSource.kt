/*
 * Tracks whether location is enabled, reading LocationManagerCompat on demand and again on each
 * providers-changed broadcast. The receiver stays registered only while at least one callback is
 * held: the first add registers it and the last remove unregisters it. Each new callback gets the
 * current state as soon as it is added.
 */
package locationsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import callbacks.LocationSettingsCallback
import locationstate.LocationState

// Tells its callbacks whether location is switched on, at once and on every change.
class LocationSettingsDataSource(context: Context) {
    /**
     * Keeping only the application context means no activity is held while the receiver is
     * registered.
     */
    private val context = context.applicationContext
    private val callbacks = LinkedHashSet<LocationSettingsCallback>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = currentState()
            // Iterating a copy lets a callback remove itself during dispatch without
            // ConcurrentModificationException.
            callbacks.toList().forEach { it.onLocationStateChanged(state) }
        }
    }

    fun currentState(): LocationState {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationState(LocationManagerCompat.isLocationEnabled(manager))
    }

    fun addCallback(callback: LocationSettingsCallback) {
        if (callbacks.isEmpty()) {
            context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        }
        callbacks.add(callback)
        callback.onLocationStateChanged(currentState())
    }

    fun removeCallback(callback: LocationSettingsCallback) {
        // Only the removal of a callback that was actually held can unregister, so removing an
        // unknown callback never unregisters twice.
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            context.unregisterReceiver(receiver)
        }
    }
}
