/*
 * Logs one named event with its origin and a Bundle of parameters.
 */
package tracking

interface EventLogger {
    fun logEvent(origin: String, name: String, params: android.os.Bundle)
}
