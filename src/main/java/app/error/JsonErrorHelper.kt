/*
 * Reports through reportError, then returns a new, empty JSONObject on every call.
 */
package app.error

import app.crash.CrashReporter
import org.json.JSONObject

object JsonErrorHelper {
    // Reports the failure and gives an empty object in place of the one that failed.
    fun errorJson(crashReporter: CrashReporter, e: Exception): JSONObject {
        crashReporter.reportError(e)
        return JSONObject()
    }
}
