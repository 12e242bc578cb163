/*
 * Forwards one payload event to a JobListener as a partial result under the job name.
 */
package app.measurement

import app.jobcore.JobListener

// Hands live per-payload events to the job's listener as partial results.
class PayloadEventSink(val listener: JobListener) {
    fun emit(jobName: String, event: Any) = listener.onPartialResult(jobName, event)
}
