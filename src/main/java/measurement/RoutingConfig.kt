/*
 * Traceroute settings: the target endpoints, the hop limit, how many times each request is sent,
 * and the minimum and maximum response waits. The alias getters read the fields on every access,
 * so the two sets of names never disagree.
 */
package measurement

data class RoutingConfig(
    val endpoints: List<String>,
    val maxHops: Int,
    val sendRequestNumberTimes: Int,
    val minWaitResponseMs: Long,
    val maxWaitResponseMs: Long
) {
    // The traceroute task reads these values under these names; ConfigMapper under the fields'.
    val hosts: List<String> get() = endpoints
    val maxHopCount: Int get() = maxHops
    val maxProbeCount: Int get() = sendRequestNumberTimes
    val operationTimeout: Long get() = minWaitResponseMs
    val responseTimeout: Long get() = maxWaitResponseMs
}
