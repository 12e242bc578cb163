/*
 * Asks LocationManager whether location is on. A missing manager gives false.
 */
package app.locator

import android.content.Context
import android.location.LocationManager

class LocationSettingsRepository(private val context: Context) {
    fun isLocationEnabled(): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.isLocationEnabled == true
}
