/*
 * Appends events and errors to a task's event log. A null entry records just the name and time.
 */
package app.measurement

import logging.LogEntry

// The UDP test's event log, written into its job's events.
open class TestEventRecorder(val task: BaseNetworkTask) {
    fun recordEvent(name: String, entry: LogEntry?) = if (entry == null) task.recordEvent(name) else task.recordEvent(name, entry)

    fun recordError(e: Exception, entry: LogEntry?) = task.recordError(e, entry)
}
