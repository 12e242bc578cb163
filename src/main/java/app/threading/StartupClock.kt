/*
 * now reads elapsedRealtime afresh on every call, which counts deep sleep. The two locks and the
 * two public fields are plain shared state that callers write.
 */
package app.threading

import android.os.SystemClock

// The process start time, recorded once.
object StartupClock {
    @JvmField val initLock = Any()
    @JvmField val stateLock = Any()
    @JvmField var initialized = false
    @JvmField var startTime = 0L

    @JvmStatic
    fun now(): Long = SystemClock.elapsedRealtime()
}
