/*
 * Extends the app crash reporter with the application context and a string reference that starts
 * as null.
 */
package logging

import android.content.Context
import java.util.concurrent.atomic.AtomicReference

// The crash reporter that also keeps the SDK priority list it was configured with.
class CrashReporter(private val appContext: Context) : app.crash.CrashReporter() {
    @JvmField
    val priorityList: Any = AtomicReference<String?>(null)

    fun context(): Context = appContext
}
