/*
 * Converts a duration to milliseconds as an Int; toTimeoutMs(TimeUnit.SECONDS) gives 10000.
 */
package app.http

import java.util.concurrent.TimeUnit

object SocketUtils {
    // A timeout in milliseconds; the duration defaults to OkHttp's own 10.
    @JvmStatic
    fun toTimeoutMs(unit: TimeUnit, duration: Long = 10): Int = unit.toMillis(duration).toInt()
}
