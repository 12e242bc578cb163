/*
 * Computes a start time one ALL_TIME period before now, then emits every result since then as
 * markers.
 */
package mapstats

import timeperiod.TimePeriod

suspend fun MapAndStatsViewModel.AllTimeResultsLoader() {
    val hourTimestamp = System.currentTimeMillis() - TimePeriod.ALL_TIME.lengthMillis
    val mapTestResults = speedtestResultPuller.getResultsSince(hourTimestamp)
    emitState(UpdateMarkers(speedTestResults = mapTestResults))
}
