/*
 * Gathers the settings of the measurement areas into one immutable data class, one constructor
 * property per area, so equality, hashing and copy cover all of them. The extra properties are
 * plain getters over existing ones, and priorityConfig and deviceConfig both return the same
 * sdkInSdkConfig.
 */
package measurement

import app.usage.SdkDataUsageLimits

data class MeasurementConfig(
    val backgroundConfig: BackgroundConfig,
    val locationConfig: LocationConfig,
    val udpConfig: UdpConfig,
    val udpVerificationConfig: UdpVerificationConfig,
    val speedTestConfig: SpeedTestConfig,
    val videoConfig: VideoConfig,
    val traceRouteConfig: RoutingConfig,
    val dataLimitsConfig: DataLimitsConfig,
    val throughputTestConfig: ThroughputTestConfig,
    val serverResponseTestConfig: ServerResponseTestConfig,
    val icmpTestConfig: IcmpTestConfig,
    val cellConfig: CellConfig,
    val sdkDataUsageLimits: SdkDataUsageLimits,
    val wifiScanConfig: LocationConfig2,
    val assistantConfig: AssistantConfig,
    val sdkInSdkConfig: SdkInSdkConfig,
    val mlvisConfig: MlvisConfig,
    val httpHeadLatencyConfig: HttpHeadLatencyConfig,
    val networkRestrictionsConfig: ConnectivityConfig,
    val regionRestrictionsConfig: NameSetConfig
) {
    // Names under which the telephony provider, the config loader and the traceroute read these sections.
    val telephonyConfig: CellConfig get() = cellConfig
    val priorityConfig: SdkInSdkConfig get() = sdkInSdkConfig
    val deviceConfig: SdkInSdkConfig get() = sdkInSdkConfig
    val tracerouteConfig: RoutingConfig get() = traceRouteConfig
    /**
     * Not a constructor property, so it is left out of equals, hashCode and copy, and each read
     * builds a new SubscriptionConfig with no arguments.
     */
    val subscriptionConfig: SubscriptionConfig get() = SubscriptionConfig()
}
