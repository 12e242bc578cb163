// Stand-in for Play services' fused location (a host app): its client serves fixes from Android's own GPS provider, so a run feeds it through LocationManager.
package stubs

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val listeners = HashMap<Any, LocationListener>()
            val type = FusedLocationProviderClient::class.java
            return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> {
                        val callback = args[1] as LocationCallback
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        listeners[callback] = listener
                        // The LocationRequest in the first argument is ignored, and updates come
                        // with no minimum time or distance. The Play services client follows the
                        // request's interval and priority.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, args[2] as Looper)
                        Tasks.forResult(null)
                    }
                    "removeLocationUpdates" -> {
                        listeners.remove(args[0])?.let { manager.removeUpdates(it) }
                        Tasks.forResult(null)
                    }
                    "getLastLocation" -> Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
        }
    }
}
