package io.sentry

import app.speedtest.SpeedTestRunner
import app.speedtest.TestPhase
import java.util.TimerTask

// Timeout of a speed-test phase: ends the given phase of the runner.
class o_2(private val runner: SpeedTestRunner, private val phase: TestPhase, private val kind: Int) : TimerTask() {
    override fun run() = runner.onTimeout(phase)
}
