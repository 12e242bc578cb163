/*
 * One endpoint's latency samples as floats in list order, with the endpoint's name and URL.
 */
package app.results

data class LatencyResult(val name: String, val url: String, val latencies: List<Float>)
