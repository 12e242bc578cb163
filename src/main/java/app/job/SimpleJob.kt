/*
 * Each concrete job passes its type and a work lambda; runTest calls the lambda on the calling
 * thread, sends the outcome, then marks the job finished.
 */
package app.job

import app.jobcore.Job
import measurement.MeasurementConfig
import org.json.JSONObject
import registry.MeasurementConfigMapper

// A job whose run is one piece of work: its result (or error) goes to the listener, then the job ends.
abstract class SimpleJob(@JvmField val type: JobType, taskName: String, private val work: SimpleJob.() -> Any?) : Job(taskName) {
    // The measurement config the job runs with; the task runner sets it.
    @JvmField
    var measurementConfig: MeasurementConfig = MeasurementConfigMapper.DEFAULT

    override fun getTestType(): String = type.name

    override fun runTest(jobId: Long, dataEndpoint: String, autoStart: Boolean) {
        super.runTest(jobId, dataEndpoint, autoStart)
        try {
            val result = work()
            // A job cancelled while its work runs has its result dropped, but markFinished below
            // still runs.
            if (isActive) listener?.onResult(name(), result)
        } catch (e: Exception) {
            // Only Exception is caught; the error text is its toString, meaning the class name and
            // message.
            listener?.onError(name(), e.toString())
        } finally {
            markFinished(jobId)
        }
    }

    /**
     * Null values become JSONObject.NULL, so the key stays in the object instead of being dropped
     * by put.
     */
    fun json(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply { pairs.forEach { put(it.first, it.second ?: JSONObject.NULL) } }
}
