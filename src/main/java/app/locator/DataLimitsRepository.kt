/*
 * Compares sentBytes, which callers update, with a limit in kilobytes.
 */
package app.locator

import io.sentry.internal.debugmeta.c_2

// Bytes the SDK has sent, checked against a task's data usage limit.
class DataLimitsRepository(private val configRepository: c_2) {
    @Volatile
    var sentBytes = 0L

    /**
     * Counts whole kilobytes: a limit of 100 is reached at 102,400 bytes but not at 102,399. A
     * limit of 0 or less is never reached.
     */
    fun isLimitReached(limitKilobytes: Long): Boolean = limitKilobytes > 0 && sentBytes / 1024 >= limitKilobytes
}
