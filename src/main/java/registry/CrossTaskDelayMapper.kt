/*
 * Converts cross-task delay items to and from JSON through ConfigMapper's trigger conversion.
 */
package registry

import app.config.ConfigMapper
import measurement.TaskConfigItem
import org.json.JSONObject

class CrossTaskDelayMapper(private val mapper: ConfigMapper) {
    fun toJson(delay: TaskConfigItem): JSONObject = mapper.triggerToJson(delay)

    fun fromJson(json: JSONObject): TaskConfigItem = mapper.parseTrigger(json)
}
