/*
 * Gives the fused provider's last known location for the context of a FusedLocationSource.
 */
package app.locationsource

import android.annotation.SuppressLint
import android.location.Location
import app.fused.FusedLocationSource
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

/**
 * Tasks.await throws when called on the main thread and wraps a failed task in ExecutionException.
 * The MissingPermission check is suppressed, so the caller must already hold location permission.
 */
class LocationDataSource(@JvmField val source: FusedLocationSource) {
    // The fused provider's last fix, or null; waits for it, so it is called off the main thread.
    @SuppressLint("MissingPermission")
    fun lastLocation(): Location? = Tasks.await(LocationServices.getFusedLocationProviderClient(source.context).lastLocation)
}
