/*
 * Acts as a suspend function of a coroutine scope. invoke evaluates HeaderStatsLoader with the
 * view model as receiver and never reads the scope argument.
 */
package viewmodels

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import mapstats.HeaderStatsLoader
import mapstats.MapAndStatsViewModel

// Reloads the stats screen's header; continuation is the compiled lambda's, unused.
class StatsLoadJob(private val viewModel: MapAndStatsViewModel, continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.HeaderStatsLoader()
}
