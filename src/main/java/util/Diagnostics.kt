/*
 * Writes errors to Logcat at error level; a null error logs only the message.
 */
package util

import android.util.Log

object Diagnostics {
    @JvmField
    val lock = Any()

    @JvmField
    var initialized = false

    fun error(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
