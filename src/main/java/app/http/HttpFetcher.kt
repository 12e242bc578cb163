/*
 * Each fetch opens its own connection, waits at most 2000 ms to connect and 2000 ms to read, and
 * disconnects when done.
 */
package app.http

import java.net.HttpURLConnection
import java.net.URL

// Fetches a URL's body as trimmed text; null on any failure.
class HttpFetcher {
    fun fetch(url: String): String? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 2000
        connection.readTimeout = 2000
        // An error status makes inputStream throw, and a non-HTTP URL fails the cast; both end in
        // null.
        try {
            connection.inputStream.bufferedReader().use { it.readText().trim() }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}
