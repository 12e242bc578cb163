/*
 * Each start call posts one more delayed run on a new main-looper handler after intervalMs.
 */
package timing

import android.os.Handler
import android.os.Looper

// Runs the task once the interval has passed, on the main looper.
class CountdownTask(private val task: Runnable, private val intervalMs: Long, private val kind: Int) {
    fun start() {
        Handler(Looper.getMainLooper()).postDelayed(task, intervalMs)
    }
}
