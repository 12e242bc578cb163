package location

import feature.ApiFeature

// A connected location client: the service's features, its binder and the registered relays.
class LocationClient(private val features: Array<ApiFeature>?, private val locationService: LocationService) {
    @JvmField
    val callbacks = HashMap<Any, Any?>()

    fun availableFeatures(): Array<ApiFeature>? = features

    fun service(): Any = locationService
}
