/*
 * A host callback that passes the resolved host and IP to the runner, with the upload provider's
 * port, or 0 when no provider is set.
 */
package app.runners

import app.upload.TestBarrierRunner

// Once the upload host is resolved, starts the timed part of the upload with that host and IP.
class RunnerAction(private val runner: TestBarrierRunner, private val kind: Int) : app.speedtest.SpeedTestRunner.HostTask {
    override fun run(host: String, ip: String?) {
        runner.start(host, ip, runner.uploadProvider?.getPort() ?: 0)
    }
}
