/*
 * Keeps results in memory behind one lock: save appends, pending filters, remove drops what was
 * sent and count gives the size.
 */
package app.locator

import org.json.JSONObject

// Results of finished jobs, kept until a send-results job has uploaded them.
class JobResultsStore {
    private val results = ArrayList<JSONObject>()

    @Synchronized
    fun save(result: JSONObject) {
        results.add(result)
    }

    /**
     * An empty type list returns every result. Otherwise a result matches on its task_name or its
     * type field.
     */
    @Synchronized
    fun pending(types: List<String>): List<JSONObject> =
        results.filter { types.isEmpty() || it.optString("task_name") in types || it.optString("type") in types }

    /**
     * pending hands back the stored objects themselves, so passing them back here removes exactly
     * those.
     */
    @Synchronized
    fun remove(sent: List<JSONObject>) {
        results.removeAll(sent.toSet())
    }

    @Synchronized
    fun count(): Int = results.size
}
