/*
 * Fixes reach this class in two ways: periodic balanced-power updates from the fused provider, and
 * one-off requests answered from the provider's last known location. Both paths go through handOn,
 * which records the newest fix and passes it to the single listener and then to every update
 * listener. Periodic updates arrive on the main looper, so listeners run there for that path.
 * stopUpdates must receive the same callback object that was registered, which is why
 * locationCallback is a single field.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import java.util.concurrent.CopyOnWriteArraySet

// The device's location from Play services' fused provider, handed to listener.
@SuppressLint("MissingPermission")
class LocationRepository(context: Context) {
    val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Only one primary listener is held; setting a new one replaces the old one.
     */
    var listener: LocationUpdateListener? = null

    // The trigger data sources that follow the updates as well.
    @JvmField
    val updateListeners = CopyOnWriteArraySet<LocationUpdateListener>()

    // The newest fix seen, null until one arrives.
    @Volatile
    var lastLocation: android.location.Location? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            handOn(result.lastLocation)
        }
    }

    fun startUpdates() {
        // 60_000 ms is the desired update interval, one minute.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 60_000L).build()
        // Without location permission the platform call throws SecurityException; the annotation
        // only silences the lint check.
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    fun stopUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
    }

    // The trigger code starts and stops updates through this name.
    val locationDataSource: LocationRepository get() = this

    // Asks for a fix; the returned task gives it (null when there is none).
    fun requestLocation(): Task<android.location.Location?> =
        locationClient.lastLocation.addOnSuccessListener(::handOn)

    // Keeps a fix as the newest, and hands it (or its absence) to the listener and the trigger data sources.
    private fun handOn(fix: android.location.Location?) {
        // A null fix leaves lastLocation unchanged, so it keeps the last real fix while listeners
        // still receive the null.
        fix?.let { lastLocation = it }
        listener?.onLocationChanged(fix)
        // CopyOnWriteArraySet lets listeners add or remove themselves during this loop without
        // ConcurrentModificationException.
        updateListeners.forEach { it.onLocationChanged(fix) }
    }
}
