/*
 * The class turns a saved config JSON into a config response, using its two untyped fields through
 * casts. r must be an SdkComponent, which supplies the mappers, and s the current SdkConfig, whose
 * measurement config goes to the mapper with the JSON. The casts run inside the try, so a wrong
 * type comes back as an error response instead of a crash. The class also logs video resolver
 * errors and sets TrafficStats tags on measurement threads.
 */
package io.sentry.internal.debugmeta

import app.domain.DataUsageLimits
import app.settings.AppStatusMode
import client.ConfigClient
import measurement.ConfigErrorResponse
import measurement.ConfigMapResponse
import measurement.SdkConfig
import measurement.TaskConfig
import measurement.TaskSchedulerConfig
import org.json.JSONObject
import registry.CrossTaskDelayMapper
import registry.MeasurementConfigMapper
import sdk.SdkComponent

// Merged SDK holder: the config store (s = current SdkConfig, r = SdkComponent) and small factories over r and s.
open class c_2(@JvmField var r: Any? = null, @JvmField var s: Any? = null) : background.ErrorReporter {
    constructor(kind: Int, r: Any?, s: Any?) : this(r, s)

    // As the traffic-stats provider it also takes the errors that the video resolvers catch.
    override fun reportError(e: Throwable, message: String) {
        // The error is only logged at warning level and is not rethrown.
        android.util.Log.w("VideoResolver", message, e)
    }

    // Tags the calling measurement thread's traffic for TrafficStats, and clears the tag.
    fun tagThread(thread: Thread) = android.net.TrafficStats.setThreadStatsTag(thread.id.toInt())

    /**
     * TrafficStats keeps its tag per calling thread, so this must run on the same thread that was
     * tagged.
     */
    fun clearThreadTag(thread: Thread) = android.net.TrafficStats.clearThreadStatsTag()

    // Parses a config in the shape of the saved backup: {"content": {hash metadata, "config": {sections, task_config, tasks}}}.
    fun parseSavedConfig(json: String): Any = try {
        // A missing content or config object throws JSONException, which the catch turns into a
        // ConfigErrorResponse.
        val content = JSONObject(json).getJSONObject("content")
        val config = content.getJSONObject("config")
        val mappers = (r as SdkComponent).configMapper()
        val client = mappers.s as ConfigClient
        val current = s as SdkConfig
        // The task_config and tasks sections are optional: if either array is absent, orEmpty
        // gives an empty list instead of a failure.
        val delays = config.optJSONObject("task_config")?.optJSONArray("cross_task_delays")
        // Every parsed task gets this same DataUsageLimits(0, 0, ANY); no limits are read from the
        // JSON here.
        val limits = DataUsageLimits(0L, 0L, AppStatusMode.ANY)
        // mapNotNull drops each task the mapper returns null for, so a rejected task shortens the
        // list without failing the whole parse.
        val tasks = config.optJSONArray("tasks")?.let { array ->
            (0 until array.length()).mapNotNull { client.taskMapper.taskConfigFromJson(array.getJSONObject(it), null, limits) }
        }.orEmpty()
        val crossTaskDelays = delays?.let { array -> (0 until array.length()).map { (client.taskConfigMapper.r as CrossTaskDelayMapper).fromJson(array.getJSONObject(it)) } }.orEmpty()
        // Missing metadata keys become "" or 0 through optString and optLong instead of throwing;
        // use_telephony_call_state defaults to false the same way.
        ConfigMapResponse(SdkConfig(
            (mappers.r as MeasurementConfigMapper).fromJson(config, current.measurementConfig),
            TaskSchedulerConfig(TaskConfig(crossTaskDelays), tasks, config.optBoolean("use_telephony_call_state")),
            content.optString("config_hash"), content.optLong("config_id"), content.optLong("metaId"),
            content.optString("cohort_id"), content.optLong("lastModifiedAt")
        ))
    } catch (e: Exception) {
        // Any Exception, including a failed cast of r, s or the mapper fields, becomes an error
        // response; Errors still propagate.
        ConfigErrorResponse(e)
    }
}
