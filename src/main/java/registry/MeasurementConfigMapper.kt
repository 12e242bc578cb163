package registry

import app.config.ConfigMapper
import app.settings.AppStatusMode
import measurement.AdaptiveConfig
import measurement.AssistantConfig
import measurement.BackgroundConfig
import measurement.CellConfig
import measurement.ConnectivityConfig
import measurement.DataLimitsConfig
import measurement.HttpHeadLatencyConfig
import measurement.IcmpTestConfig
import measurement.InnerTubeConfig
import measurement.LocationConfig
import measurement.LocationConfig2
import measurement.MeasurementConfig
import measurement.MlvisConfig
import measurement.NameSetConfig
import measurement.RoutingConfig
import measurement.SdkInSdkConfig
import measurement.ServerResponseTestConfig
import measurement.SpeedTestConfig
import measurement.ThroughputTestConfig
import measurement.UdpConfig
import measurement.UdpVerificationConfig
import measurement.VideoConfig
import app.usage.SdkDataUsageLimits
import app.json.JsonUtils
import io.sentry.hints.i_2
import org.json.JSONArray
import org.json.JSONObject

// The measurement sections of the SDK config to and from JSON, one key per section; absent sections keep the fallback.
class MeasurementConfigMapper(private val mapper: ConfigMapper) {
    fun toJson(config: MeasurementConfig): JSONObject = JSONObject()
        .put("mlvis", mapper.reportConfigToJson(config.mlvisConfig))
        .put("network_restrictions", mapper.connectivityToJson(config.networkRestrictionsConfig))
        .put("region_restrictions", mapper.nameSetsToJson(config.regionRestrictionsConfig))
        .put("wifi_scan", mapper.locationToJson(config.wifiScanConfig))
        .put("assistant_recipes", mapper.recipesToJson(config.assistantConfig))
        .put("icmp_test", mapper.testConfigToJson(config.icmpTestConfig))
        .put("sdk_data_usage_limits", i_2.m(config.sdkDataUsageLimits))
        .put("http_head_latency", JSONArray(config.httpHeadLatencyConfig.endpoints.map { mapper.endpointToJson(it) }))
        .put("sdk_in_sdk", JSONObject().put("sdk_priority_list", config.sdkInSdkConfig.sdkPriorityList).put("excluded_devices", JSONArray(config.sdkInSdkConfig.excludedDevices)))

    fun fromJson(json: JSONObject, fallback: MeasurementConfig): MeasurementConfig = fallback.copy(
        mlvisConfig = mapper.parseReportConfig(json.optJSONObject("mlvis"), fallback.mlvisConfig),
        networkRestrictionsConfig = mapper.parseConnectivityConfig(json.optJSONObject("network_restrictions"), fallback.networkRestrictionsConfig),
        regionRestrictionsConfig = mapper.parseNameSets(json.optJSONArray("region_restrictions"), fallback.regionRestrictionsConfig),
        wifiScanConfig = mapper.parseLocationConfig(json.optJSONObject("wifi_scan"), fallback.wifiScanConfig),
        assistantConfig = mapper.parseRecipes(json.optJSONArray("assistant_recipes"), fallback.assistantConfig),
        icmpTestConfig = mapper.parseTestConfig(json.optJSONObject("icmp_test"), fallback.icmpTestConfig),
        traceRouteConfig = mapper.parseRoutingConfig(json.optJSONObject("traceroute"), fallback.traceRouteConfig),
        cellConfig = mapper.parseFreshnessConfig(json.optJSONObject("cell"), fallback.cellConfig),
        dataLimitsConfig = mapper.parseSpeedThresholds(json.optJSONObject("speed_thresholds"), fallback.dataLimitsConfig),
        sdkDataUsageLimits = i_2.n(json.optJSONObject("sdk_data_usage_limits"), fallback.sdkDataUsageLimits),
        httpHeadLatencyConfig = json.optJSONArray("http_head_latency")?.let { a ->
            HttpHeadLatencyConfig((0 until a.length()).mapNotNull { mapper.parseLatencyEndpoint(a.optJSONObject(it)) }) } ?: fallback.httpHeadLatencyConfig,
        sdkInSdkConfig = json.optJSONObject("sdk_in_sdk")?.let { SdkInSdkConfig(it.optString("sdk_priority_list").ifEmpty { null },
            it.optJSONArray("excluded_devices")?.let { a -> JsonUtils.parseList(a) } ?: emptyList()) } ?: fallback.sdkInSdkConfig
    )

    companion object {
        // The empty config the SDK runs with until the first one arrives.
        @JvmField
        val DEFAULT = MeasurementConfig(
            BackgroundConfig(), LocationConfig(), UdpConfig(), UdpVerificationConfig(),
            SpeedTestConfig(SpeedTestConfig.Bundle("", null, null, null, emptyMap()), 0, 0L, 0, 0, 0, 0, false, 0L, 0, 0L, 0, false, 0, 0, 0, 0L, 0, 0, 0, null, 0L, 0L, 0L, 0L),
            VideoConfig(emptyList(), 0L, 0L, 0, 0, 0, 0, false, 0, 0L, "", "", InnerTubeConfig("", "", "", "", null), "", "", "", "", 0, 0, 0, 0,
                AdaptiveConfig(0, 0, 0, 0f, 0L, 0, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, 0f, 0f)),
            RoutingConfig(emptyList(), 0, 0, 0L, 0L), DataLimitsConfig(0L, 0L, 0L), ThroughputTestConfig(),
            ServerResponseTestConfig(emptyList(), "", 0, 0, 0L, 0L, 0L, false, 0, 0, 0, 0),
            IcmpTestConfig("", emptyList(), 0, 0L, 0, 0, "", false, 0, 0, 0, 0, 0, 0, "", "", 0, 0, false, false, false, false),
            CellConfig(0L, 0L, 0L), SdkDataUsageLimits(0L, 0L, AppStatusMode.ANY), LocationConfig2(0, 0L, false, 0, 0),
            AssistantConfig(emptyList()), SdkInSdkConfig(null, emptyList()), MlvisConfig("", 0, 0, "", false, ""),
            HttpHeadLatencyConfig(emptyList()), ConnectivityConfig(0L, false, false), NameSetConfig(emptyList())
        )
    }
}
