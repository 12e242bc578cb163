/*
 * onResolved forwards only success; nothing here calls the listener's error method.
 */
package timing

import java.io.IOException

class TimeSyncCallback(val listener: Listener) {
    interface Listener {
        fun onUtcTimestampResolved()

        fun onUtcTimestampResolutionError(error: IOException?)
    }

    fun onResolved() = listener.onUtcTimestampResolved()
}
