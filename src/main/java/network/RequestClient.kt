/*
 * Each call opens a fresh connection, applies both timeouts and the headers, sends the body if
 * there is one, reads the whole reply as text and always disconnects; the class is open, so
 * subclasses can override request.
 */
package network

import java.net.HttpURLConnection
import java.net.URL

// Plain HTTP client of the video resolvers: the body of a 2xx answer, or null.
open class RequestClient(@JvmField val timeoutMs: Int = 10_000) {
    /**
     * A non-null body turns the request into a POST; without one the connection keeps its default
     * method, GET.
     */
    open fun request(url: String, body: String? = null, headers: Map<String, String> = emptyMap()): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // A status outside 2xx returns null without reading the body; timeouts and other
            // IOExceptions are not caught and reach the caller.
            if (connection.responseCode !in 200..299) return null
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
