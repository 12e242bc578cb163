/*
 * Extends WorkerScheduler, so it carries the worker-thread check, and holds the app, its log,
 * preferences, event logger and background state. The session timer's owner is a new SessionGuard,
 * not this host.
 */
package measurement

// The measurement library's host of the running app state.
open class MeasurementHost(@JvmField val app: Any) : WorkerScheduler() {
    private val log = MeasurementLog()
    private val preferences = MeasurementPreferences()
    private val eventLogger = EventLogger()

    @JvmField
    var isBackgrounded = false

    @JvmField
    val sessionTimer = SessionTimer(SessionGuard())

    fun getLog() = log

    fun getPreferences() = preferences

    fun getEventLogger() = eventLogger
}
