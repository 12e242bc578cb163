/*
 * Layers a JSON object's keys over a base override's values, or writes an override back out.
 */
package app.config

import app.model.ConfigOverride
import org.json.JSONObject

// Maps a task's config_overrides object over a base override.
class ConfigOverrideJson {
    fun fromJson(json: JSONObject, base: ConfigOverride?, replace: Boolean): ConfigOverride {
        // A base's values are copied, so the base itself is left unchanged.
        val values = if (replace || base == null) LinkedHashMap() else LinkedHashMap(base.values)
        // JSON keys win: base {a:1,b:2} with {b:3} gives {a:1,b:3}.
        for (key in json.keys()) values[key] = json.get(key)
        return ConfigOverride(values)
    }

    companion object {
        @JvmStatic
        fun toJson(mapper: ConfigOverrideJson, override: ConfigOverride?): JSONObject = override?.toJson() ?: JSONObject()
    }
}
