package location

import com.google.android.gms.location.LocationRequest

/**
 * Bundles a LocationRequest with several flags and a maximum age in milliseconds for one request.
 */
class RequestParams(
    @JvmField val request: LocationRequest,
    @JvmField val clients: Any?,
    @JvmField val hideFromAppOps: Boolean,
    @JvmField val forceCoarse: Boolean,
    @JvmField val exemptFromBackground: Boolean,
    @JvmField val throttle: Boolean,
    @JvmField val maxAgeMs: Long
)
