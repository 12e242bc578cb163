/*
 * Both helpers skip the write instead of storing null. putVersionIfNotNull also skips empty or
 * whitespace-only versions, and it takes its arguments in a different order.
 */
package util

// Fills an upload map, leaving out keys whose value is absent.
object MapFiller {
    @JvmStatic
    fun putIfNotNull(map: MutableMap<String, Any?>, key: String, value: Any?) {
        if (value != null) map[key] = value
    }

    @JvmStatic
    fun putVersionIfNotNull(key: String, version: String?, map: MutableMap<String, Any?>) {
        if (!version.isNullOrBlank()) map[key] = version
    }
}
