package io.sentry

import app.speedtest.SpeedTestRunner
import java.util.TimerTask

// Timeout of a speed-test runner, whatever its phase.
class n(private val runner: SpeedTestRunner, private val kind: Int) : TimerTask() {
    override fun run() = runner.onTimeout(null)
}
