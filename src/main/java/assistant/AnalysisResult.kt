/*
 * Keeps the analysis fields as a map and rebuilds a JSONObject from it on each call.
 */
package assistant

import org.json.JSONObject

// The analysis a recipe gives when its rules match, kept as the fields of its "analysis_result".
class AnalysisResult(val values: Map<String, Any?>) {
    fun toJson(): JSONObject = JSONObject(values)

    /**
     * Equality compares the JSON strings, and hashCode hashes the same string, so the two stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean = other is AnalysisResult && toJson().toString() == other.toJson().toString()

    override fun hashCode(): Int = toJson().toString().hashCode()
}
