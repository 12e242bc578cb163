/*
 * Writes the message to the Android log at warning level, under the given tag.
 */
package util

import android.util.Log

object RequestResult {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.w(tag, message)
    }
}
