/*
 * Implementations also give a name, a URL and an endpoint object, and any of these may be null.
 */
package network

import java.net.HttpURLConnection

// A speed-test server endpoint that opens the connection the test reads from.
interface ConnectionSource {
    val endpoint: Any?

    fun name(): String?

    fun url(): String?

    fun openConnection(): HttpURLConnection?
}
