/*
 * Four notifications from SpeedTestRunner: onStarted at the clock start, onResultReady per sample
 * and at finish, then onFinished followed by onDone.
 */
package app.speedtest

interface TestCallback {
    fun onStarted(testResult: TestResult?)

    fun onResultReady(testResult: TestResult?)

    fun onFinished()

    fun onDone()
}
