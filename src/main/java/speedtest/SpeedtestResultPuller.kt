/*
 * Wraps the speed test DAO so the three result queries run on the IO dispatcher and suspend the
 * caller. loadHeaderStates calls the DAO directly on the caller's thread.
 */
package speedtest

import dao.SpeedTestDaoImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the saved results for the map and stats screen.
class SpeedtestResultPuller(private val dao: SpeedTestDaoImpl) {
    suspend fun getResultsSince(time: Long) = withContext(Dispatchers.IO) { dao.getResultsSince(time) }

    suspend fun getBestResult() = withContext(Dispatchers.IO) { dao.getBestResult() }

    suspend fun getWorstResult() = withContext(Dispatchers.IO) { dao.getWorstResult() }

    fun loadHeaderStates() = dao.getHeaderStates()
}
