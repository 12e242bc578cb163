package h2

import org.json.JSONObject

object JsonUtils {
    // The value under key as a number, or null when it is absent or null.
    @JvmStatic
    fun F(json: JSONObject, key: String): Long? = if (json.isNull(key)) null else json.getLong(key)

    @JvmStatic
    fun A(json: JSONObject, key: String): Int? = if (json.isNull(key)) null else json.getInt(key)
}
