/*
 * testEndpoints hands one shared ObjectRef, the tester and each endpoint in turn to a TaskRunner
 * of kind 14, then returns whatever TestResult the ref holds. testEndpoint keeps the faster of the
 * previous result and a fresh HEAD timing.
 */
package tests

import app.tasks.TaskRunner
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import measurement.EndpointConfig

// Times an HTTP HEAD to each endpoint and keeps the fastest that answers.
class EndpointTester {
    fun testEndpoints(endpoints: List<EndpointConfig>): TestResult? {
        val result = Ref.ObjectRef<Any?>()
        for (endpoint in endpoints) {
            TaskRunner(result, this, endpoint, 14).run()
        }
        // Null for an empty list, since the ref starts out null.
        return result.element as TestResult?
    }

    fun testEndpoint(previous: TestResult?, endpoint: EndpointConfig): TestResult? {
        val latency = try {
            head(endpoint)
        } catch (e: java.io.IOException) {
            // A failing endpoint keeps the best result so far rather than ending the search.
            return previous
        }
        // Only a strictly lower latency wins, so on a tie the earlier endpoint stays: 80 ms
        // replaces 120 ms, but 120 ms does not.
        return if (previous == null || latency < previous.latencyMs) TestResult(endpoint.url, latency) else previous
    }

    private fun head(endpoint: EndpointConfig): Long {
        val connection = URL(endpoint.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "HEAD"
            connection.connectTimeout = endpoint.connectionTimeoutMs
            connection.readTimeout = endpoint.testTimeoutMs
            connection.instanceFollowRedirects = endpoint.followRedirects
            val start = System.nanoTime()
            // Reading responseCode sends the request, so the timing covers connecting and the
            // status line.
            connection.responseCode
            // Nanoseconds become whole milliseconds, truncated, so 1999999 ns gives 1.
            return (System.nanoTime() - start) / 1_000_000
        } finally {
            connection.disconnect()
        }
    }
}
