/*
 * Holds mutable view state, so the view model can update one shared instance in place.
 */
package mapstats

import android.location.Location
import preferences.MapFilter

data class MapAndStatsUiState(
    var locationPermissionsGranted: Boolean = false,
    var locationEnabled: Boolean = false,
    var location: Location? = null,
    var selectedFilter: MapFilter
)
