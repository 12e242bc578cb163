/*
 * verifyThread passes when no worker is set or the caller is the worker; otherwise it throws
 * IllegalStateException.
 */
package measurement

open class SessionGuard : WorkerScheduler() {
    fun verifyThread() = checkOnWorkerThread()
}
