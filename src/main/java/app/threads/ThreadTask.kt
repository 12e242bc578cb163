/*
 * Runs in a fixed order: wait at the barrier, wait for the clock, fill a random buffer, then
 * stream POST chunks until the runner stops and read the response code. complete is always called
 * in finally, so each thread counts toward the runner's partyCount even when it fails. Errors
 * raised after the stop, such as those from stopAll's interrupts, are not reported.
 */
package app.threads

import app.speedtest.TestResult
import app.speedtest.UploadProvider
import app.upload.TestBarrierRunner
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

// One upload thread: waits at the start barrier, then posts bytes to the server until the runner stops.
class ThreadTask(
    private val runner: TestBarrierRunner,
    private val provider: UploadProvider?,
    private val result: TestResult,
    private val kind: Int
) : Runnable {
    override fun run() {
        try {
            // Releases all upload threads together; an interrupt or a broken barrier goes to the
            // catch below.
            runner.startBarrier.await()
            // The clock starts once the host is resolved (RunnerAction); the bytes count from then on too.
            while (!runner.isStarted() && !runner.stopped) Thread.sleep(1)
            // At least one byte, so a zero or negative bufferSize still writes.
            val size = runner.bufferSize.coerceAtLeast(1)
            // Filled with random bytes once, then the same buffer is sent on every write.
            val buffer = ByteArray(size).also { Random().nextBytes(it) }
            // A null provider throws here and is handled like any other failure.
            val connection = URL(provider!!.getUploadUrl()).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Uses chunks of the buffer size, so the total length isn't needed before sending.
            connection.setChunkedStreamingMode(size)
            connection.connectTimeout = 2000
            connection.readTimeout = 2000
            try {
                connection.outputStream.use { out ->
                    while (!runner.stopped) {
                        out.write(buffer)
                        // Bytes are counted after each write returns to the stream, not when the
                        // server confirms them.
                        runner.recordBytes(size)
                    }
                }
                // Reads the response code after the stream is closed, which completes the request.
                connection.responseCode
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Once stopped, the exception comes from the stop itself and is not logged.
            if (!runner.stopped) runner.reportError(e)
        } finally {
            // Runs on every exit path, so the runner's phase can always finish.
            runner.complete()
        }
    }
}
