package mapstats

import results.SpeedTestResult

/**
 * This event carries the results to draw as map markers.
 */
data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) :
    MapAndStatsEvent()
