/*
 * Holds a traceroute's hops and events as JSON arrays, together with the JobResult identity, the
 * target endpoint and its IP address.
 */
package results

import jobs.JobResult
import org.json.JSONArray

/**
 * JSONArray is mutable, and data-class copy() is shallow, so a copy shares hops and events with
 * its source: putting into one shows in both. The secondary constructor starts with one hop and an
 * empty events array.
 */
data class TracerouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    override val timestamp: Long,
    val hops: JSONArray,
    val events: JSONArray,
    val endpoint: String?,
    val ipAddress: String?
) : JobResult {
    // One hop's raw JSON as the traceroute callback delivers it, with no events yet.
    constructor(
        id: Long, taskId: Long, taskName: String, jobType: String, dataEndpoint: String, timestamp: Long,
        hop: String, endpoint: String?, ipAddress: String?
    ) : this(id, taskId, taskName, jobType, dataEndpoint, timestamp, JSONArray().put(hop), JSONArray(), endpoint, ipAddress)
}
