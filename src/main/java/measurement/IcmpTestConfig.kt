/*
 * Settings for ICMP tests: target URL and servers, count, timeout, packet size, period and
 * arguments. The traceroute options follow: hop limits, per-node timeouts, IP masking, and the
 * first hop and internal addresses on Wi-Fi and cellular.
 */
package measurement

data class IcmpTestConfig(
    val testUrl: String,
    val testServers: List<String>,
    val testCount: Int,
    val testTimeoutMs: Long,
    val testSizeBytes: Int,
    val testPeriodMs: Int,
    val testArguments: String,
    val tracerouteEnabled: Boolean,
    val tracerouteTestPeriodMs: Int,
    val tracerouteNodeTimeoutMs: Int,
    val tracerouteMaxHopCount: Int,
    val tracerouteTestTimeoutMs: Int,
    val tracerouteTestCount: Int,
    val tracerouteIpMaskCount: Int,
    val tracerouteIpv4Mask: String,
    val tracerouteIpv6Mask: String,
    val tracerouteFirstHopWifi: Int,
    val tracerouteFirstHopCellular: Int,
    val tracerouteInternalAddressForWifiEnabled: Boolean,
    val tracerouteInternalAddressForCellularEnabled: Boolean,
    val tracerouteRunOnResolvedIpAddress: Boolean,
    val tracerouteContinueOnDuplicateHops: Boolean
)
