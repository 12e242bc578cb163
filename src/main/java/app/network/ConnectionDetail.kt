/*
 * Pairs an optional response code with optional header lists keyed by nullable names, compared and
 * hashed by both values.
 */
package app.network

internal data class ConnectionDetail(
    val responseCode: Int?,
    val headers: Map<String?, List<String>>?,
)
