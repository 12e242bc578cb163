/*
 * Prints messages at a fixed priority under the Measurement tag.
 */
package measurement

import android.util.Log

// One level of the measurement library's log.
class LogChannel(private val priority: Int) {
    fun log(message: String) {
        Log.println(priority, "Measurement", message)
    }

    /**
     * The value follows the message after a space, so logValue(5, "n") prints "n 5".
     */
    fun logValue(value: Long, message: String) = log("$message $value")

    fun logValues(first: Int, second: Int, message: String) = log("$message $first $second")
}
