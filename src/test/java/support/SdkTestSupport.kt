/*
 * Resets the SDK's static singletons through reflection so that each test starts as in a new
 * process. It also gives helpers that start the SDK with consent, run one job and wait on
 * background threads. newSdkProcess waits for any SdkStart thread and stops the old task manager's
 * executor before it clears the fields, so earlier work does not run against the fresh state.
 * waitFor only sleeps between checks, while waitUntil also runs the main looper.
 */
package support

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import app.job.JobType
import app.job.SimpleJob
import app.jobcore.Job
import app.jobcore.JobListener
import app.locator.ServiceLocator
import app.locator.ServiceLocatorImpl
import app.measurement.BaseNetworkTask
import app.measurement.JobConfig
import app.speedtest.task.TestStatus
import measurement.MeasurementConfig
import measurement.SdkConfig
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.robolectric.Shadows.shadowOf
import sdk.SdkComponent
import sdk.SdkHolder
import sdk.SdkInitializer
import tasks.TaskManager
import java.util.concurrent.ExecutorService

// What the tests share: a new SDK process for each test's Application, one job run, and waiting.

/** The SDK's process-wide parts (SdkHolder, SdkComponent's context, the locator, the app's database) begin anew, as in a new process. */
fun newSdkProcess() {
    // Joined first so that a start still running from the earlier test ends before the fields it
    // may use are cleared.
    joinSdkStart()
    // The previous process's task runs end with it, so that none reaches this test's SDK.
    val locator = ServiceLocatorImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
    // When no locator exists, the elvis return skips the executor shutdown and only resets.
    // Otherwise the task manager is looked up under the "taskManager" key, and shutdownNow
    // interrupts its executor's running tasks.
    val singletons = ServiceLocator::class.java.getDeclaredField("singletons").apply { isAccessible = true }.get(locator ?: return reset()) as Map<*, *>
    (singletons["taskManager"] as TaskManager?)?.let { TaskManager::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(it) as ExecutorService }?.shutdownNow()
    reset()
}

private fun reset() {
    // A null target works only on static fields. The SdkComponent context is instead cleared on
    // the object that SdkHolder.sdkComponent returns.
    SdkHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    SdkComponent::class.java.getDeclaredField("context").apply { isAccessible = true }.set(SdkHolder.sdkComponent, null)
    ServiceLocatorImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    SpeedTestDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Waits for the SDK's background start (Dispatcher kind 10, on the "SdkStart" thread) to end. */
fun joinSdkStart() = Thread.getAllStackTraces().keys.filter { it.name == "SdkStart" }.forEach { it.join(30_000) }

/** Runs one job of [type], built by the SDK's JobFactory, with [config]; returns the job and its result. An error fails the test unless [onError] takes it. */
fun runJob(type: JobType, config: MeasurementConfig, id: Long = 1L, taskName: String = "t", onError: (String) -> Unit = { throw AssertionError(it) }): Pair<Job, Any?> {
    val job = ServiceLocatorImpl.instance.jobFactory().createJob(type, taskName)
    (job as? BaseNetworkTask)?.taskConfig = JobConfig(config)
    (job as? SimpleJob)?.measurementConfig = config
    // The result is read as soon as execute returns, so only a result given before then is seen; a
    // later one leaves null.
    var result: Any? = null
    job.listener = object : JobListener {
        override fun onPartialResult(jobType: String, value: Any?) = Unit
        override fun onResult(jobType: String, value: Any?) { result = value }
        override fun onError(jobType: String, reason: String) = onError(reason)
    }
    job.execute(id, "", false)
    return job to result
}

/** A new SDK process started behind its gate, with the user's consent and a key stored; returns once the configuration that it fetches is applied. */
fun startSdkWithConsent(context: Context) {
    newSdkProcess()
    SdkInitializer.initialize(context)
    // Written between the two initialize calls, so the consent and key are stored only for the
    // second call.
    SdkHolder.sdkComponent.settings().apply { putString("sdk_consent", "true"); putString("sdk_api_key", "test-key") }
    SdkInitializer.initialize(context, "secret")
    joinSdkStart()
    // An empty configHash means no configuration has been applied yet; waitFor checks it every 20
    // ms and fails after 15 s.
    waitFor { (ServiceLocatorImpl.instance.configRepository().s as SdkConfig).configHash.isNotEmpty() }
}

/** Waits for the home screen's speed test (the "SpeedTest" thread) to end, and for its end to reach the screen. */
fun awaitSpeedTest(activity: MainActivity) {
    // join gives up silently after 60 s for each thread, which leaves waitUntil to fail if the
    // test has not ended.
    Thread.getAllStackTraces().keys.filter { it.name == "SpeedTest" }.forEach { it.join(60_000) }
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the host's clock reads the wall clock, as the saved tests' times do
    waitUntil { activity.testStatus != TestStatus.RUNNING }
}

/** Waits, off the main looper, until [done] holds. */
fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // done is tested before the deadline, so a condition that already holds returns even with
        // a zero timeout. Otherwise check throws IllegalStateException with "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Runs the main looper until [done] holds, while background work (tasks, IO dispatcher) runs. */
fun waitUntil(done: () -> Boolean) {
    // 200 rounds with a 20 ms sleep give about 4 s of sleeping, however long the looper's tasks
    // take; unlike waitFor, there is no clock deadline.
    for (i in 0 until 200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}
