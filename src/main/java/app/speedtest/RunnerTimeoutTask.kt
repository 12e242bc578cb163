/*
 * Passes a null phase to onTimeout, which by default finishes the runner at once.
 */
package app.speedtest

import java.util.TimerTask

// Timeout of a speed-test runner, whatever its phase.
class RunnerTimeoutTask(private val runner: SpeedTestRunner) : TimerTask() {
    override fun run() = runner.onTimeout(null)
}
