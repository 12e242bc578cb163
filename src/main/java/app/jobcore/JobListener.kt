/*
 * Receives a job's partial results, final result or error reason, keyed by job type.
 */
package app.jobcore

interface JobListener {
    fun onPartialResult(jobType: String, result: Any?)

    fun onResult(jobType: String, result: Any?)

    fun onError(jobType: String, reason: String)
}
