/*
 * Receives each fix, or null when none was available.
 */
package location

import android.location.Location

interface LocationUpdateListener {
    fun onLocationChanged(location: Location?)
}
