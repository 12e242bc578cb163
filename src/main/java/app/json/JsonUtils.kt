/*
 * The null-aware readers share the has check, and the writers skip null values. appContext is a
 * global slot that callers set.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject

// Each opt reader gives null for an absent or JSON-null key and throws JSONException for a wrong type.
object JsonUtils {
    private fun has(json: JSONObject, key: String) = json.has(key) && !json.isNull(key)

    fun optString(json: JSONObject, key: String): String? = if (has(json, key)) json.getString(key) else null

    fun optInteger(json: JSONObject, key: String): Int? = if (has(json, key)) json.getInt(key) else null

    fun optLong(json: JSONObject, key: String): Long? = if (has(json, key)) json.getLong(key) else null

    /**
     * The value is read as a double and then narrowed, so digits beyond Float's precision are
     * lost: 0.1234567891 becomes about 0.12345679.
     */
    fun optFloat(json: JSONObject, key: String): Float? = if (has(json, key)) json.getDouble(key).toFloat() else null

    fun optBoolean(json: JSONObject, key: String): Boolean? = if (has(json, key)) json.getBoolean(key) else null

    /**
     * The cast is unchecked because of erasure, so a wrong element type fails only where an
     * element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parseList(array: JSONArray): List<T> = (0 until array.length()).map { array.get(it) as T }

    fun putOptional(json: JSONObject, key: String, value: Any?) {
        if (value != null) json.put(key, value)
    }

    /**
     * Skips both null and empty strings, unlike putOptional.
     */
    fun putOptionalString(json: JSONObject, key: String, value: String?) {
        if (!value.isNullOrEmpty()) json.put(key, value)
    }

    fun listToJsonArray(list: List<*>): JSONArray = JSONArray(list)

    @JvmField
    var appContext: android.content.Context? = null

    fun getStringOrNull(json: JSONObject, key: String): String? = optString(json, key)

    /**
     * Nulls are dropped before joining, so ("a", null, "b") gives the text ["a","b"].
     */
    fun joinValues(vararg values: String?): String = JSONArray(values.filterNotNull()).toString()
}
