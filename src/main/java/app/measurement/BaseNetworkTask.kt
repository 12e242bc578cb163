/*
 * Keeps the per-run state that the measurement jobs share. runTest must run first: it draws the
 * result id, snapshots the network type and starts an empty event list. After that, recordEvent
 * and recordError append JSON events from any thread, and getEventsJson serialises them under the
 * same lock. The config has no default and must be assigned before getTaskConfig is called.
 */
package app.measurement

import app.calendar.style.CalendarItemStyle
import app.connection.ConnectionRepository
import app.jobcore.Job
import app.jobs.JobIdFactory
import logging.LogEntry
import org.json.JSONArray
import org.json.JSONObject

// Base of the network measurement jobs: result id, config, network type and the event log of a run.
abstract class BaseNetworkTask(
    @JvmField val jobIdFactory: JobIdFactory,
    @JvmField val eventRecorder: Any,
    @JvmField val clock: CalendarItemStyle,
    @JvmField val continuousNetworkDetector: Any,
    @JvmField val serviceStateDetector: Any,
    @JvmField val connectionRepository: ConnectionRepository,
    taskName: String
) : Job(taskName) {
    @JvmField
    var taskConfig: JobConfig? = null

    @JvmField
    var metadata: String? = null

    /**
     * Stays 0 until runTest draws an id from jobIdFactory.
     */
    private var resultId = 0L
    /**
     * -1 before any run, so connectionChanged compares against -1 until runTest takes a snapshot.
     */
    private var startNetworkType = -1
    private var events = JSONArray()

    // True when the network type differs from the one at the start of the run.
    val connectionChanged: Boolean get() = getNetworkType() != startNetworkType

    override fun runTest(jobId: Long, dataEndpoint: String, autoStart: Boolean) {
        super.runTest(jobId, dataEndpoint, autoStart)
        // Runs after super.runTest, so each run of the same task gets a fresh id, a network-type
        // baseline and an empty event array.
        resultId = jobIdFactory.newId()
        startNetworkType = getNetworkType()
        events = JSONArray()
    }

    /**
     * Throws IllegalStateException with the task name when no config is set.
     */
    fun getTaskConfig(): JobConfig = taskConfig ?: throw IllegalStateException("No config for $taskName")

    fun getConfigHolder(): JobConfig = getTaskConfig()

    fun getResultId(): Long = resultId

    fun getElapsedMs(): Long = resultId

    fun getId(): Long = resultId

    fun id(): Long = resultId

    fun getNetworkType(): Int = connectionRepository.getNetworkType()

    fun getMetadata(): String? = metadata

    fun recordEvent(name: String, vararg extras: LogEntry) {
        // Each event holds a name, a time and one key per extra. An extra whose key is already
        // present replaces that value, as JSONObject.put does.
        val event = JSONObject().put("name", name).put("time", CalendarItemStyle.elapsedRealtime())
        for (extra in extras) {
            event.put(extra.key, extra.value)
        }
        // Appends under the same monitor that getEventsJson uses, so a reader never sees a partly
        // added event.
        synchronized(this) { events.put(event) }
    }

    fun log(name: String) = recordEvent(name)

    /**
     * Records an ERROR event whose first entry pairs the exception text with "exception". The
     * caller's entry is added only when it is non-null.
     */
    fun recordError(e: Throwable, entry: LogEntry?) =
        if (entry == null) recordEvent("ERROR", LogEntry(e.toString(), "exception")) else recordEvent("ERROR", LogEntry(e.toString(), "exception"), entry)

    fun getEventsJson(): String = synchronized(this) { events.toString() }
}
