/*
 * While worker is null, every thread passes the check. @Volatile makes a newly set worker visible
 * to every thread.
 */
package measurement

// The measurement library's worker thread; checks that a call runs on it.
open class WorkerScheduler {
    @Volatile
    @JvmField
    var worker: Thread? = null

    fun checkOnWorkerThread() {
        check(worker == null || Thread.currentThread() === worker) { "Call expected from worker thread" }
    }
}
