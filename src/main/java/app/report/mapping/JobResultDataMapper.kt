/*
 * Finds a converter by the result's type string and returns its JSON. Core and scheduler-info
 * records go through MetricsMapper. The other measurement types go through the registry's mappers,
 * whose stored JSON array is paired with the result class's own field names. Any other type gives
 * an empty object.
 */
package app.report.mapping

import app.location.mapper.FunctionMapper
import app.location.mapper.Mapper
import app.location.mapper.ResultMapperRegistry
import job.JobResult
import org.json.JSONArray
import org.json.JSONObject
import result.Media3Record
import results.CoreResult
import java.lang.reflect.Modifier

// Maps a job's result to the data that is sent; the type mappers give each result type's fields.
open class JobResultDataMapper(
    private val typeMappers: Map<String, (JobResult) -> JSONObject> = metricsMappers(PERMISSION_MAPPER) + registryMappers(ResultMapperRegistry())
) {
    /**
     * The map is fixed at construction; a type not in it gives {} rather than an error.
     */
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

        // The measurement results as the registry's mapper of each type stores them, each value under its record field's name.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun registryMappers(registry: ResultMapperRegistry): Map<String, (JobResult) -> JSONObject> {
            // The latency mapper is reached through its generic mapper field and cast, and mapBack
            // is used instead of convert. A registry holding another mapper type throws
            // ClassCastException while the default map is built.
            val latency = registry.latencyResultMapper.mapper as FunctionMapper<String, JobResult?>
            // Each store function must return a JSON string with a "data" array; a non-String
            // result or a missing key throws when a result is mapped. For example,
            // {"data":[7,12,"x"]} on a class whose first fields are id, taskId and taskName gives
            // {"id":7,"taskId":12,"taskName":"x"}.
            return mapOf<String, (JobResult) -> Any?>(
                "LATENCY" to latency::mapBack,
                "DOWNLOAD_SPEED" to registry.downloadResultMapper::convert,
                "UPLOAD_SPEED" to registry.uploadResultMapper::convert,
                "UDP" to registry.udpProgressResultMapper::convert,
                "UDP_VERIFICATION" to registry.udpVerificationProgressResultMapper::convert,
                "THROUGHPUT_SERVER_RESPONSE" to registry.throughputServerResponseJobResultMapper::convert,
                "THROUGHPUT_ICMP" to registry.icmpJobResultMapper::convert,
                "TRACEROUTE" to registry.tracerouteProgressResultMapper::convert,
                "VIDEO" to registry.videoResultMapper::convert
            ).mapValues { (_, store) -> { result -> named(result, JSONObject(store(result) as String).getJSONArray("data")) } }
        }

        // A data class's fields are declared in its constructor's order, the order of the stored values.
        private fun named(result: JobResult, values: JSONArray): JSONObject = JSONObject().apply {
            // Static fields, such as a companion reference, are dropped. take stops at the array's
            // length, so fields beyond it are left out; values beyond the field count are never
            // read.
            result.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
                .take(values.length()).forEachIndexed { index, field -> put(field.name, values.get(index)) }
        }
    }
}
