/*
 * Receives a traceroute's log texts, the endpoint before and after resolution, and one JSON string
 * per hop.
 */
package com.raltatia.sdk.data.traceroute

interface TracerouteListener {
    fun onStart(logMessage: String)

    fun onEndpoint(endpoint: String)

    fun onEndpointResolved(ipAddress: String)

    fun onResult(jsonStringResult: String)

    fun onProgress(logMessage: String)

    fun onError(logMessage: String)

    fun onFinish(logMessage: String)
}
