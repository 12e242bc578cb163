/*
 * Exposes a bound service and its feature array, plus a callback map that callers fill and read
 * themselves.
 */
package location

import com.google.android.gms.common.Feature

// A connected location client: the service's features, its binder and the registered relays.
class LocationClient(private val features: Array<Feature>?, private val locationService: LocationService) {
    @JvmField
    val callbacks = HashMap<Any, Any?>()

    fun availableFeatures(): Array<Feature>? = features

    fun service(): Any = locationService
}
