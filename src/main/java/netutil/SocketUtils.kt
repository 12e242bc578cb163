/*
 * Closes a possibly null Closeable and ignores any exception the close throws.
 */
package netutil

import java.io.Closeable

object SocketUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
