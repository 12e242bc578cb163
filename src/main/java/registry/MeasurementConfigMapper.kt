/*
 * Writes the measurement sections of a MeasurementConfig to one JSON object and reads them back
 * onto a fallback config. toJson and fromJson use the same key for each section. Most sections go
 * through ConfigMapper's paired writers and parsers, which receive the fallback section. The speed
 * test, video, UDP, UDP-verification and server-response sections are parsed here through section,
 * so one malformed section keeps its fallback while the rest still apply. Fields that fromJson
 * does not set keep the fallback's values through copy.
 */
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
import app.udp.UdpTestConfig
import io.sentry.hints.i_2
import measurement.Endpoint
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The measurement sections of the SDK config to and from JSON, one key per section; absent sections keep the fallback.
class MeasurementConfigMapper(private val mapper: ConfigMapper) {
    // ConfigMapper.toJsonArray writes endpoints in kind 16.
    private val endpointMapper = ConfigMapper(mapper.crashReporter, 16)

    /**
     * Every section is always written. org.json drops a key whose value is null, so a null
     * endpoint list, sdk_priority_list or extra leaves its key out. sdk_in_sdk, traceroute, cell,
     * speed_thresholds and server_response are built inline here. fromJson parses traceroute, cell
     * and speed_thresholds through ConfigMapper, so these key names must match that class's
     * parsers.
     */
    fun toJson(config: MeasurementConfig): JSONObject = JSONObject()
        .put("mlvis", mapper.reportConfigToJson(config.mlvisConfig))
        .put("network_restrictions", mapper.connectivityToJson(config.networkRestrictionsConfig))
        .put("region_restrictions", mapper.nameSetsToJson(config.regionRestrictionsConfig))
        .put("wifi_scan", mapper.locationToJson(config.wifiScanConfig))
        .put("assistant_recipes", mapper.recipesToJson(config.assistantConfig))
        .put("icmp_test", mapper.testConfigToJson(config.icmpTestConfig))
        .put("sdk_data_usage_limits", i_2.limitsToJson(config.sdkDataUsageLimits))
        .put("http_head_latency", JSONArray(config.httpHeadLatencyConfig.endpoints.map { mapper.endpointToJson(it) }))
        .put("sdk_in_sdk", JSONObject().put("sdk_priority_list", config.sdkInSdkConfig.sdkPriorityList).put("excluded_devices", JSONArray(config.sdkInSdkConfig.excludedDevices)))
        .put("traceroute", config.traceRouteConfig.run { JSONObject().put("endpoints", JSONArray(endpoints)).put("max_hops", maxHops)
            .put("send_request_number_times", sendRequestNumberTimes).put("min_wait_response_ms", minWaitResponseMs).put("max_wait_response_ms", maxWaitResponseMs) })
        .put("cell", config.cellConfig.run { JSONObject().put("nr_cell_min_nrarfcn", nrCellMinNrarfcn).put("nr_cell_max_nrarfcn", nrCellMaxNrarfcn).put("freshness_ms", freshnessMs) })
        .put("speed_thresholds", config.dataLimitsConfig.run { JSONObject().put("download_speed_threshold_kilobytes_per_second", downloadSpeedThresholdKilobytesPerSecond)
            .put("upload_speed_threshold_kilobytes_per_second", uploadSpeedThresholdKilobytesPerSecond).put("check_speed_for_ms", checkSpeedForMs) })
        .put("speed_test", speedTestToJson(config.speedTestConfig))
        .put("video", videoToJson(config.videoConfig))
        .put("udp", JSONObject().put("tests", JSONArray(config.udpConfig.tests.map { udpTestToJson(it) })))
        .put("udp_verification", JSONObject().put("tests", JSONArray(config.udpVerificationConfig.tests.map { udpTestToJson(it) })))
        .put("server_response", config.serverResponseTestConfig.run { JSONObject().put("servers", mapper.latencyServersToJson(ArrayList(servers)))
            .put("server_host", serverHost).put("packet_count", packetCount).put("packet_size", packetSize).put("packet_interval", packetInterval)
            .put("test_duration", testDuration).put("send_timeout", sendTimeout).put("use_echo", useEcho).put("packet_format", packetFormat)
            .put("payload_length", payloadLength).put("payload_offset", payloadOffset).put("validation_type_code", validationTypeCode) })

    /**
     * A section whose key is absent, or whose value is not of the expected JSON type, keeps the
     * fallback section, because optJSONObject and optJSONArray then return null. server_response
     * starts from the fallback and replaces only the keys present; a present servers array
     * replaces the list. A present sdk_in_sdk object is rebuilt whole: without excluded_devices it
     * gets an empty list, not the fallback's, and an empty or missing sdk_priority_list becomes
     * null. In http_head_latency, entries the parser maps to null are dropped, so three entries
     * with one unparsable give two endpoints. optInt and optLong accept numeric strings, so "5"
     * gives 5, while a non-numeric value gives the fallback.
     */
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
        sdkDataUsageLimits = i_2.limitsFromJson(json.optJSONObject("sdk_data_usage_limits"), fallback.sdkDataUsageLimits),
        httpHeadLatencyConfig = json.optJSONArray("http_head_latency")?.let { a ->
            HttpHeadLatencyConfig((0 until a.length()).mapNotNull { mapper.parseLatencyEndpoint(a.optJSONObject(it)) }) } ?: fallback.httpHeadLatencyConfig,
        sdkInSdkConfig = json.optJSONObject("sdk_in_sdk")?.let { SdkInSdkConfig(it.optString("sdk_priority_list").ifEmpty { null },
            it.optJSONArray("excluded_devices")?.let { a -> JsonUtils.parseList(a) } ?: emptyList()) } ?: fallback.sdkInSdkConfig,
        speedTestConfig = section(json.optJSONObject("speed_test"), fallback.speedTestConfig) { parseSpeedTest(it, fallback.speedTestConfig) },
        videoConfig = section(json.optJSONObject("video"), fallback.videoConfig) { parseVideo(it, fallback.videoConfig) },
        udpConfig = section(json.optJSONObject("udp"), fallback.udpConfig) { UdpConfig(parseUdpTests(it)) },
        udpVerificationConfig = section(json.optJSONObject("udp_verification"), fallback.udpVerificationConfig) { UdpVerificationConfig(parseUdpTests(it)) },
        serverResponseTestConfig = section(json.optJSONObject("server_response"), fallback.serverResponseTestConfig) { j -> fallback.serverResponseTestConfig.run { copy(
            servers = j.optJSONArray("servers")?.let { mapper.parseLatencyServers(it) } ?: servers, serverHost = j.optString("server_host", serverHost),
            packetCount = j.optInt("packet_count", packetCount), packetSize = j.optInt("packet_size", packetSize), packetInterval = j.optLong("packet_interval", packetInterval),
            testDuration = j.optLong("test_duration", testDuration), sendTimeout = j.optLong("send_timeout", sendTimeout), useEcho = j.optBoolean("use_echo", useEcho),
            packetFormat = j.optInt("packet_format", packetFormat), payloadLength = j.optInt("payload_length", payloadLength),
            payloadOffset = j.optInt("payload_offset", payloadOffset), validationTypeCode = j.optInt("validation_type_code", validationTypeCode)) } }
    )

    // A section that fails to parse keeps the fallback, reported as ConfigMapper's parsers do.
    private fun <T> section(json: JSONObject?, fallback: T, parse: (JSONObject) -> T): T = if (json == null) fallback else try {
        // parse runs only for a present object, and only JSONException is caught. For example, a
        // UDP test without test_name, or a video_tests element that is not an object, makes
        // getString or getJSONObject throw, and the whole section falls back.
        parse(json)
    } catch (e: JSONException) {
        // Reporting through the shared crash reporter records the bad section without stopping the
        // other sections from being read.
        mapper.crashReporter.reportError(e)
        fallback
    }

    // The speed test: its endpoint lists (typed_endpoints by endpoint type) through ConfigMapper.parseEndpoints; absent keys keep the fallback.
    private fun parseSpeedTest(j: JSONObject, f: SpeedTestConfig): SpeedTestConfig {
        // An absent key keeps the fallback's list, which may be null; a present array replaces the
        // whole list.
        fun endpoints(key: String, fallback: List<Endpoint>?) = j.optJSONArray(key)?.let { mapper.parseEndpoints(it) } ?: fallback
        // A present typed_endpoints object replaces the whole map, with each key turned into an
        // integer. {"2": [...]} gives key 2, and fallback entries missing from the object are
        // lost. Every other field keeps the fallback when its key is absent; extra also keeps it
        // when JsonUtils.optString yields null.
        return f.copy(
            bundle = f.bundle.run { SpeedTestConfig.Bundle(j.optString("test_type", testTypeName), endpoints("download_endpoints", downloadEndpoints),
                endpoints("upload_endpoints", uploadEndpoints), endpoints("ping_endpoints", pingEndpoints),
                j.optJSONObject("typed_endpoints")?.let { t -> t.keys().asSequence().associate { it.toInt() to mapper.parseEndpoints(t.getJSONArray(it)) } } ?: typedEndpoints) },
            sampleCount = j.optInt("sample_count", f.sampleCount), timeoutMs = j.optLong("timeout_ms", f.timeoutMs), serverId = j.optInt("server_id", f.serverId),
            uploadServerId = j.optInt("upload_server_id", f.uploadServerId), downloadServerId = j.optInt("download_server_id", f.downloadServerId),
            threshold = j.optInt("threshold", f.threshold), flag = j.optBoolean("flag", f.flag), maxDuration = j.optLong("max_duration", f.maxDuration),
            retryCount = j.optInt("retry_count", f.retryCount), retryDelay = j.optLong("retry_delay", f.retryDelay), maxRetries = j.optInt("max_retries", f.maxRetries),
            enabled = j.optBoolean("enabled", f.enabled), window = j.optInt("window", f.window), pathId = j.optInt("path_id", f.pathId),
            limit = j.optInt("limit", f.limit), limitBytes = j.optLong("limit_bytes", f.limitBytes), pingServerId = j.optInt("ping_server_id", f.pingServerId),
            count = j.optInt("count", f.count), mode = j.optInt("mode", f.mode), extra = JsonUtils.optString(j, "extra") ?: f.extra,
            downloadTimeout = j.optLong("download_timeout", f.downloadTimeout), uploadTimeout = j.optLong("upload_timeout", f.uploadTimeout),
            pingTimeout = j.optLong("ping_timeout", f.pingTimeout), dataTimeout = j.optLong("data_timeout", f.dataTimeout)
        )
    }

    /**
     * Map keys are written as decimal strings, because JSON keys are strings, and parseSpeedTest
     * turns them back with toInt. Endpoint lists go through endpointMapper rather than mapper, and
     * a null list leaves its key out.
     */
    private fun speedTestToJson(c: SpeedTestConfig): JSONObject = JSONObject().put("test_type", c.bundle.testTypeName)
        .put("download_endpoints", c.bundle.downloadEndpoints?.let { endpointMapper.toJsonArray(it) })
        .put("upload_endpoints", c.bundle.uploadEndpoints?.let { endpointMapper.toJsonArray(it) })
        .put("ping_endpoints", c.bundle.pingEndpoints?.let { endpointMapper.toJsonArray(it) })
        .put("typed_endpoints", JSONObject(c.bundle.typedEndpoints.entries.associate { "${it.key}" to endpointMapper.toJsonArray(it.value) }))
        .put("sample_count", c.sampleCount).put("timeout_ms", c.timeoutMs).put("server_id", c.serverId).put("upload_server_id", c.uploadServerId)
        .put("download_server_id", c.downloadServerId).put("threshold", c.threshold).put("flag", c.flag).put("max_duration", c.maxDuration)
        .put("retry_count", c.retryCount).put("retry_delay", c.retryDelay).put("max_retries", c.maxRetries).put("enabled", c.enabled)
        .put("window", c.window).put("path_id", c.pathId).put("limit", c.limit).put("limit_bytes", c.limitBytes).put("ping_server_id", c.pingServerId)
        .put("count", c.count).put("mode", c.mode).put("extra", c.extra).put("download_timeout", c.downloadTimeout)
        .put("upload_timeout", c.uploadTimeout).put("ping_timeout", c.pingTimeout).put("data_timeout", c.dataTimeout)

    // The video test: its video tests, inner-tube and adaptive sections through ConfigMapper's parsers; absent keys keep the fallback.
    private fun parseVideo(j: JSONObject, f: VideoConfig): VideoConfig = f.copy(
        items = j.optJSONArray("video_tests")?.let { a -> (0 until a.length()).map { ConfigMapper.parseVideoTest(a.getJSONObject(it)) } } ?: f.items,
        testLengthMs = j.optLong("test_length_ms", f.testLengthMs), globalTimeoutMs = j.optLong("global_timeout_ms", f.globalTimeoutMs),
        initialisationTimeoutMs = j.optInt("initialisation_timeout_ms", f.initialisationTimeoutMs), bufferingTimeoutMs = j.optInt("buffering_timeout_ms", f.bufferingTimeoutMs),
        seekingTimeoutMs = j.optInt("seeking_timeout_ms", f.seekingTimeoutMs), videoInfoRequestTimeoutMs = j.optInt("video_info_request_timeout_ms", f.videoInfoRequestTimeoutMs),
        useAlternateMode = j.optBoolean("use_alternate_mode", f.useAlternateMode), resolverMode = j.optInt("resolver_mode", f.resolverMode),
        trafficStatsIntervalMs = j.optLong("traffic_stats_interval_ms", f.trafficStatsIntervalMs), youtubeUrlFormat = j.optString("youtube_url_format", f.youtubeUrlFormat),
        decoderScript = j.optString("decoder_script", f.decoderScript), innerTubeConfig = mapper.parseInnerTubeConfig(j.optJSONObject("inner_tube"), f.innerTubeConfig),
        extractionPattern = j.optString("extraction_pattern", f.extractionPattern), resolverEndpoint = j.optString("resolver_endpoint", f.resolverEndpoint),
        adaptiveResolverUrl = j.optString("adaptive_resolver_url", f.adaptiveResolverUrl), videoPlaybackLibrary = j.optString("video_playback_library", f.videoPlaybackLibrary),
        minBufferMs = j.optInt("min_buffer_ms", f.minBufferMs), maxBufferMs = j.optInt("max_buffer_ms", f.maxBufferMs),
        bufferForPlaybackMs = j.optInt("buffer_for_playback_ms", f.bufferForPlaybackMs),
        bufferForPlaybackAfterRebufferMs = j.optInt("buffer_for_playback_after_rebuffer_ms", f.bufferForPlaybackAfterRebufferMs),
        adaptiveConfig = mapper.parseAdaptiveConfig(j.optJSONObject("adaptive"), f.adaptiveConfig)
    )

    /**
     * Writes under the same keys that parseVideo reads; inner_tube and adaptive go through
     * ConfigMapper's writers. An empty items list is written as an empty array, which reads back
     * as empty items rather than as the fallback's.
     */
    private fun videoToJson(c: VideoConfig): JSONObject = JSONObject().put("video_tests", JSONArray(c.items.map { ConfigMapper.videoTestToJson(it) }))
        .put("test_length_ms", c.testLengthMs).put("global_timeout_ms", c.globalTimeoutMs).put("initialisation_timeout_ms", c.initialisationTimeoutMs)
        .put("buffering_timeout_ms", c.bufferingTimeoutMs).put("seeking_timeout_ms", c.seekingTimeoutMs).put("video_info_request_timeout_ms", c.videoInfoRequestTimeoutMs)
        .put("use_alternate_mode", c.useAlternateMode).put("resolver_mode", c.resolverMode).put("traffic_stats_interval_ms", c.trafficStatsIntervalMs)
        .put("youtube_url_format", c.youtubeUrlFormat).put("decoder_script", c.decoderScript).put("inner_tube", mapper.innerTubeToJson(c.innerTubeConfig))
        .put("extraction_pattern", c.extractionPattern).put("resolver_endpoint", c.resolverEndpoint).put("adaptive_resolver_url", c.adaptiveResolverUrl)
        .put("video_playback_library", c.videoPlaybackLibrary).put("min_buffer_ms", c.minBufferMs).put("max_buffer_ms", c.maxBufferMs)
        .put("buffer_for_playback_ms", c.bufferForPlaybackMs).put("buffer_for_playback_after_rebuffer_ms", c.bufferForPlaybackAfterRebufferMs)
        .put("adaptive", mapper.adaptiveConfigToJson(c.adaptiveConfig))

    // A UDP or UDP-verification section's tests; the keys that UdpTestConfig gives a default may be left out.
    private fun parseUdpTests(j: JSONObject): List<UdpTestConfig> = j.getJSONArray("tests").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.map { t ->
        UdpTestConfig(t.getString("test_name"), t.getString("server_host"), t.getInt("server_port"), t.getInt("packet_count"), t.getInt("packet_size"),
            t.getLong("packet_interval"), t.optInt("responses_per_packet", 1), t.optLong("timeout_ms", 2_000L), t.optInt("local_port"),
            t.optInt("receiver_type"), JsonUtils.optInteger(t, "validation_mode"), t.optInt("validation_algorithm"))
    } }

    /**
     * Writes all twelve keys that parseUdpTests reads. When reading, test_name, server_host,
     * server_port, packet_count, packet_size and packet_interval are required. The others default
     * to responses_per_packet 1 and timeout_ms 2000, and to 0 for local_port, receiver_type and
     * validation_algorithm; validation_mode comes from JsonUtils.optInteger.
     */
    private fun udpTestToJson(t: UdpTestConfig): JSONObject = JSONObject().put("test_name", t.testName).put("server_host", t.serverHost)
        .put("server_port", t.serverPort).put("packet_count", t.packetCount).put("packet_size", t.packetSize).put("packet_interval", t.packetInterval)
        .put("responses_per_packet", t.responsesPerPacket).put("timeout_ms", t.timeoutMs).put("local_port", t.localPort)
        .put("receiver_type", t.receiverType).put("validation_mode", t.validationMode).put("validation_algorithm", t.validationAlgorithm)

    /**
     * Arguments are positional and follow each constructor's parameter order, so a changed
     * parameter list must be mirrored here. With DEFAULT as the fallback, fromJson fills absent
     * keys with these zeros, empty strings and empty lists. For example, JSON without a video key
     * gives a VideoConfig with no tests and zero timeouts. BackgroundConfig, LocationConfig and
     * ThroughputTestConfig keep their own defaults.
     */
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
