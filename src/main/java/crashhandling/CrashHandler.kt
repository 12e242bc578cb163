/*
 * previous is the default handler at the moment this object is built. After the reporter runs, the
 * crash is passed to that handler, or goes no further when there was none.
 */
package crashhandling

import app.config.ConfigMapper

// Reports an uncaught exception through the catcher's crash reporter, then hands it to the previous handler.
class CrashHandler(private val crashCatcher: ConfigMapper) : Thread.UncaughtExceptionHandler {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        crashCatcher.crashReporter.reportException(throwable)
        previous?.uncaughtException(thread, throwable)
    }
}
