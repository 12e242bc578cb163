/*
 * Forwards thread registration and removal to the runner it wraps, adding no state of its own.
 */
package download

import app.speedtest.SpeedTestRunner

// The threads inside a download transfer, so that stopping the runner reaches them.
class ThreadRegistry(private val runner: SpeedTestRunner) {
    fun register(thread: Thread) = runner.registerThread(thread)

    fun unregister(thread: Thread) = runner.unregisterThread(thread)
}
