/*
 * Marker event whose list of results allows null entries.
 */
package mapstats

import model.SpeedTestResult

data class UpdateMarkers(val speedTestResults: List<SpeedTestResult?>) :
    MapAndStatsEvent()
