/*
 * Holds override key/value pairs and turns them into a JSON object built from the map.
 */
package app.model

import org.json.JSONObject

// Config keys a task sets over the SDK's own.
data class ConfigOverride(val values: Map<String, Any?>) {
    fun toJson(): JSONObject = JSONObject(values)
}
