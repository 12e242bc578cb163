/*
 * Scheduled through SpeedTestRunner.schedule; when it fires, it calls onTimeout with its phase,
 * which by default finishes the runner.
 */
package app.speedtest

import java.util.TimerTask

// Timeout of a speed-test phase: ends the given phase of the runner.
class PhaseTimeoutTask(private val runner: SpeedTestRunner, private val phase: TestPhase) : TimerTask() {
    override fun run() = runner.onTimeout(phase)
}
