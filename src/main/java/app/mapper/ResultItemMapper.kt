/*
 * Converts in both directions between ResultItem and LatencyResult, keeping the endpoint's name,
 * url and latency list.
 */
package app.mapper

import app.location.mapper.FunctionMapper
import app.results.LatencyResult
import app.speedconfig.EndpointEntry
import app.speedtest.ResultItem

// A latency endpoint's measurements to its stored result and back.
class ResultItemMapper(@JvmField val kind: Int) : FunctionMapper<ResultItem, LatencyResult> {
    override fun map(input: Any?): LatencyResult {
        val item = input as ResultItem
        // Copies the latencies into a new list, so later changes to the item's list don't reach
        // the result.
        return LatencyResult(item.endpoint.name, item.endpoint.url, ArrayList(item.latencies))
    }

    /**
     * Rebuilds the endpoint from name and url alone, then appends the stored latencies to the new
     * item's list.
     */
    override fun mapBack(output: LatencyResult): ResultItem =
        ResultItem(EndpointEntry(output.name, output.url)).also { it.latencies.addAll(output.latencies) }
}
