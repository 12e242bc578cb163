/*
 * Emits the single best result as the only marker.
 */
package mapstats

suspend fun MapAndStatsViewModel.BestResultLoader() {
    val bestResult = speedtestResultPuller.getBestResult()
    emitState(UpdateMarkers(speedTestResults = listOf(bestResult)))
}
