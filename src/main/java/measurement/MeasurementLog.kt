/*
 * Four log channels, one for each Android log priority: debug, verbose, warn and error.
 */
package measurement

import android.util.Log

class MeasurementLog {
    @JvmField val debugLog = LogChannel(Log.DEBUG)
    @JvmField val verboseLog = LogChannel(Log.VERBOSE)
    @JvmField val warnLog = LogChannel(Log.WARN)
    @JvmField val errorLog = LogChannel(Log.ERROR)
}
