/*
 * Closes a Closeable if it is not null and swallows any exception from close.
 */
package network

import java.io.Closeable

object RequestResult {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
