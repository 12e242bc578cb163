/*
 * Collects event bundles in memory, stamping each one with its timestamp, origin and name.
 */
package measurement

import android.os.Bundle

class EventLogger {
    @JvmField
    val events = ArrayList<Bundle>()

    fun logEvent(timestamp: Long, params: Bundle, origin: String, name: String) {
        params.putLong("timestamp", timestamp)
        params.putString("origin", origin)
        params.putString("name", name)
        // The add runs under the list's lock, so concurrent callers cannot corrupt the list; the
        // puts change the caller's own bundle before the lock is taken.
        synchronized(events) { events.add(params) }
    }
}
