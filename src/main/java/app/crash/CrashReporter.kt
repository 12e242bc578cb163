/*
 * Logs errors to logcat under the CrashReporter tag. The instance methods all route to
 * reportError, which subclasses may override, while the static report always logs directly.
 */
package app.crash

import android.util.Log

open class CrashReporter() {
    // Kind 7 is the scheduler-factory role that EmojiInitializer builds from its providers.
    var providers: List<Any?> = emptyList()
    var kind = 0

    // The SDK's secret decoder and context, set when the SDK component starts.
    @JvmField
    var secretDecoder: Any? = null

    @JvmField
    var context: Any? = null

    /**
     * Stores the five values in order as providers; the no-argument form keeps the list empty and
     * kind 0.
     */
    constructor(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, kind: Int) : this() {
        providers = listOf(a, b, c, d, e)
        this.kind = kind
    }

    /**
     * Logs message when given, else the throwable's text, always with its stack trace.
     */
    open fun reportError(e: Throwable, message: String? = null) {
        Log.e("CrashReporter", message ?: e.toString(), e)
    }

    fun reportException(e: Throwable) = reportError(e)

    fun logException(e: Throwable) = reportError(e)

    fun logError(e: Throwable, message: String) = reportError(e, message)

    companion object {
        @JvmStatic
        fun report(e: Throwable) {
            Log.e("CrashReporter", e.toString(), e)
        }
    }
}
