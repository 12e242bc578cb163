package app.report.mapping

import app.location.mapper.Mapper
import job.JobResult
import org.json.JSONObject
import result.Media3Record
import results.CoreResult

// Maps a job's result to the data that is sent; the type mappers give each result type's fields.
open class JobResultDataMapper(private val typeMappers: Map<String, (JobResult) -> JSONObject> = metricsMappers(PERMISSION_MAPPER)) {
    open fun map(result: JobResult): JSONObject =
        typeMappers[result.type()]?.invoke(result) ?: JSONObject()

    companion object {
        // A permission's state as uploaded: granted 1, denied 0, unknown -1.
        @JvmField
        val PERMISSION_MAPPER = Mapper { state -> when (state) { true -> 1; false -> 0; else -> -1 } }

        // A core result sends MetricsMapper's map of its newest item, an SDK-info record its Media3 map.
        @JvmStatic
        fun metricsMappers(permissionMapper: Mapper): Map<String, (JobResult) -> JSONObject> = mapOf(
            "CORE" to { result ->
                (result as CoreResult).items.lastOrNull()
                    ?.let { JSONObject(MetricsMapper(permissionMapper, MetricsMapper.MODE_METRICS).map(it) as Map<*, *>) }
                    ?: JSONObject()
            },
            "SCHEDULER_INFO" to { result ->
                JSONObject(MetricsMapper(permissionMapper, MetricsMapper.MODE_MEDIA3).map(result as Media3Record) as Map<*, *>)
            }
        )
    }
}
