/*
 * Static JSON helpers that Java can call: list conversion plus null-aware reads and writes.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject

object JsonExtensions {
    @JvmStatic
    fun toStringList(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }

    /**
     * An absent key and a JSON null both give null. getLong can still throw for a value it cannot
     * read as a number.
     */
    @JvmStatic
    fun optLongOrNull(json: JSONObject, key: String): Long? = if (json.has(key) && !json.isNull(key)) json.getLong(key) else null

    @JvmStatic
    fun optIntOrNull(json: JSONObject, key: String): Int? = if (json.has(key) && !json.isNull(key)) json.getInt(key) else null

    @JvmStatic
    fun toJsonArray(list: List<*>): JSONArray = JSONArray(list)

    @JvmStatic
    fun putIfNotNull(json: JSONObject, key: String, value: Any?) {
        if (value != null) json.put(key, value)
    }
}
