/*
 * Loads header stats on the IO dispatcher, then emits them once withContext returns to the calling
 * coroutine.
 */
package mapstats

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapAndStatsViewModel.HeaderStatsLoader() {
    val headerStats = withContext(Dispatchers.IO) {
        speedtestResultPuller.loadHeaderStates()
    }
    emitState(UpdateHeaderStats(headerStates = headerStats))
}
