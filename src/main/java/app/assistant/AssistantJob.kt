/*
 * Runs as an assistant job whose body asks the configuration store to analyse and serializes each
 * result into an "analysis" JSON array.
 */
package app.assistant

import android.content.Context
import app.job.JobType
import app.job.SimpleJob
import app.jobs.JobIdFactory
import app.mapper.JobDataMapper
import app.store.ConfigurationStore
import app.time.Clock
import org.json.JSONArray

// Evaluates the configured recipes against the task's results so far.
class AssistantJob(
    assistant: ConfigurationStore, clock: Clock, context: Context, broadcastMapper: JobDataMapper, jobResultHandler: JobIdFactory,
    taskName: String
) : SimpleJob(JobType.ASSISTANT, taskName, {
    json("analysis" to JSONArray(assistant.analyse().map { it.toJson() }))
})
