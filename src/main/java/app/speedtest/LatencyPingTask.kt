/*
 * Each loop pass opens a fresh connection to the item's URL and reads the whole body. It then
 * appends the elapsed milliseconds to the item and pushes the runner's result to its ping
 * callback. The task ends when the runner's stopped flag is set or when any request throws an
 * IOException.
 */
package app.speedtest

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Times HTTP GETs of one endpoint, one after another, until the runner stops; each time (ms) goes to the item.
class LatencyPingTask(private val runner: SpeedTestRunner, private val item: ResultItem) : SpeedTestRunner.HostTask {
    override fun run(host: String, ip: String?) {
        // One buffer serves every request, because the body is only drained and never kept.
        val buffer = ByteArray(4096)
        while (!runner.stopped) {
            // The clock starts before the connection opens, so each time covers connecting, the
            // request and the full body read.
            val start = System.nanoTime()
            try {
                val connection = URL(item.endpoint.url).openConnection() as HttpURLConnection
                connection.connectTimeout = 2000
                connection.readTimeout = 2000
                connection.useCaches = false
                try {
                    connection.inputStream.use { stream ->
                        while (stream.read(buffer) != -1) {
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                // The first IOException ends the task for this endpoint, and times already stored
                // are kept.
                return
            }
            // A request that was in flight when the runner stopped is not recorded.
            if (runner.stopped) return
            // Nanoseconds are divided into fractional milliseconds: a start of 1000000000 and an
            // end of 1045500000 give 45.5.
            item.latencies.add((System.nanoTime() - start) / 1000000.0f)
            runner.pingCallback?.onResultReady(runner.result)
        }
    }
}
