/*
 * Logs a throwable at error level, with its stack trace, under the given tag.
 */
package logging

import android.util.Log

object ErrorLog {
    fun log(e: Throwable, tag: String) {
        Log.e(tag, e.toString(), e)
    }
}
