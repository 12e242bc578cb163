/*
 * Emits the single worst result as the only marker.
 */
package mapstats

suspend fun MapAndStatsViewModel.WorstResultLoader() {
    val worstResult = speedtestResultPuller.getWorstResult()
    emitState(UpdateMarkers(speedTestResults = listOf(worstResult)))
}
