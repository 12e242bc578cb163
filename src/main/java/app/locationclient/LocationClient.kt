/*
 * Forwards every FusedLocationProviderClient call to the client that LocationServices returns for
 * the given context.
 */
package app.locationclient

import android.content.Context
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

// Play services' fused location client for the API, options and settings it is built with.
class LocationClient(
    context: Context,
    api: Api<Api.ApiOptions.NoOptions>,
    options: Api.ApiOptions.NoOptions,
    settings: GoogleApi.Settings
) : FusedLocationProviderClient by LocationServices.getFusedLocationProviderClient(context) {
    /**
     * Exposes LocationServices.API as a static field that Java callers can read.
     */
    companion object {
        @JvmField
        val API: Api<Api.ApiOptions.NoOptions> = LocationServices.API
    }
}
