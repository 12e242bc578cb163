/*
 * Reports any Throwable through reportException, then returns a new, empty JSONObject.
 */
package app.error

import app.crash.CrashReporter
import org.json.JSONObject

object JsonErrors {
    @JvmStatic
    fun reportedEmptyObject(crashReporter: CrashReporter, e: Throwable): JSONObject {
        crashReporter.reportException(e)
        return JSONObject()
    }
}
