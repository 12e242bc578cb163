/*
 * Records the wall-clock time of the last send and adds up the total count sent; onSent updates
 * both under a lock, and the fields are volatile for readers.
 */
package app.datasource

import app.time.Clock

// When results were last sent, and how many.
class SentResultsRepository(@JvmField val clock: Clock) {
    @Volatile
    var lastSentAt = 0L

    @Volatile
    var sentCount = 0

    @Synchronized
    fun onSent(count: Int) {
        lastSentAt = System.currentTimeMillis()
        sentCount += count
    }
}
