/*
 * Converts measurement settings between org.json trees and typed config objects in both
 * directions, and copies a SpeedTestConfig into a SpeedTestResult. Most parse methods take
 * possibly-null JSON plus a fallback object. Null input returns the fallback untouched, a missing
 * key keeps that field of the fallback, and a JSONException is sent to crashReporter before the
 * whole fallback is returned. Each toJson method writes the key names its parse partner reads, so
 * its output can be fed back in. The only instance state is crashReporter, which the error paths
 * use, and kind, which decides what toJsonArray serializes.
 */
package app.config

import app.crash.CrashReporter
import app.error.JsonErrorHelper
import app.json.JsonUtils
import app.parsing.AnalysisParser
import app.rules.FieldCondition
import app.rules.Recipe
import app.speedtest.EndpointEntry
import app.speedtest.SpeedTestResult
import app.speedtest.SpeedTestType
import app.speedtest.VideoManifestDefaults
import app.video.VideoManifest
import java.util.Locale
import measurement.AdaptiveConfig
import measurement.AssistantConfig
import measurement.CellConfig
import measurement.ConnectivityConfig
import measurement.DataLimitsConfig
import measurement.Endpoint
import measurement.EndpointConfig
import measurement.IcmpTestConfig
import measurement.InnerTubeConfig
import measurement.LatencyServer
import measurement.LocationConfig2
import measurement.MlvisConfig
import measurement.NameSet
import measurement.NameSetConfig
import measurement.RoutingConfig
import measurement.SpeedTestConfig
import measurement.TaskConfigItem
import measurement.VideoTest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state, so one instance can be reused across calls; kind is read only by
 * toJsonArray.
 */
class ConfigMapper(
    val crashReporter: CrashReporter,
    val kind: Int
) {
    /**
     * Static helpers that need no crash reporter; the three apply methods each write a separate
     * set of SpeedTestResult fields, so their call order does not change the result.
     */
    companion object {
        /**
         * Copies scalar settings and the download endpoint list; a null download list stays null
         * in the result rather than becoming empty.
         */
        fun applyBasicSettings(config: SpeedTestConfig, result: SpeedTestResult) {
            result.sampleCount = config.sampleCount
            result.downloadEndpoints = convertEndpoints(config.bundle.downloadEndpoints)
            result.timeoutMs = config.timeoutMs
            result.serverId = config.serverId
            result.uploadServerId = config.uploadServerId
            result.downloadServerId = config.downloadServerId
            result.threshold = config.threshold
            result.flag = config.flag
        }

        /**
         * Besides the ping endpoints and retry settings, pulls endpoint groups out of
         * config.bundle by position through AnalysisParser.endpointsAt. Only positions 0, 1, 2, 3,
         * 8 and 13 are copied, and any other position in the bundle is left out of the result.
         */
        fun applyTestSettings(config: SpeedTestConfig, result: SpeedTestResult) {
            result.pingEndpoints = convertEndpoints(config.bundle.pingEndpoints)
            result.maxDuration = config.maxDuration
            result.retryCount = config.retryCount
            result.retryDelay = config.retryDelay
            result.maxRetries = config.maxRetries
            result.enabled = config.enabled
            result.window = config.window
            val bundle = config.bundle
            result.firstBatch = AnalysisParser.endpointsAt(0, bundle)
            result.secondBatch = AnalysisParser.endpointsAt(1, bundle)
            result.thirdBatch = AnalysisParser.endpointsAt(2, bundle)
            result.fourthBatch = AnalysisParser.endpointsAt(3, bundle)
            result.eighthBatch = AnalysisParser.endpointsAt(8, bundle)
            result.thirteenthBatch = AnalysisParser.endpointsAt(13, bundle)
        }

        /**
         * Copies the path, upload endpoints, limits and mode; like the other two apply methods it
         * only reads config and has no error handling of its own, leaving that to
         * buildSpeedTestConfig.
         */
        fun applyServerSettings(config: SpeedTestConfig, result: SpeedTestResult) {
            result.pathId = config.pathId
            result.uploadEndpoints = convertEndpoints(config.bundle.uploadEndpoints)
            result.limit = config.limit
            result.limitBytes = config.limitBytes
            result.pingServerId = config.pingServerId
            result.count = config.count
            result.mode = config.mode
            result.extra = config.extra
        }

        /**
         * Returns null for null input so callers can tell an absent list from an empty one; an
         * empty list gives an empty ArrayList. Each Endpoint becomes an EndpointEntry with name
         * first and endpoint second, the reverse of the argument order parseEndpoints passes to
         * Endpoint.
         */
        fun convertEndpoints(list: List<Endpoint>?): java.util.ArrayList<EndpointEntry>? {
            if (list == null) return null
            return java.util.ArrayList(list.map { EndpointEntry(it.name, it.endpoint) })
        }

        /**
         * quality, resource and routine are read with getString, so a missing one throws
         * JSONException to the caller; probability defaults to 0 and the screen-resolution
         * probability to -1 when absent.
         */
        fun parseVideoTest(input: JSONObject): VideoTest {
            val probability = input.optInt("probability", 0)
            val quality = input.getString("quality")
            val resource = input.getString("resource")
            val routine = input.getString("routine")
            val manifestString = input.optString("manifest")
            // The manifest name is uppercased before the enum lookup, so lowercase input can match
            // an uppercase constant; a name that matches no VideoManifest constant makes valueOf
            // throw, and the catch swaps in VideoManifestDefaults.defaultManifest instead of
            // failing the whole test.
            val manifest = try {
                VideoManifest.valueOf(manifestString.uppercase(Locale.getDefault()))
            } catch (e: Exception) {
                VideoManifestDefaults.defaultManifest
            }
            val probabilityForIgnoringResolution = input.optInt("ignore_device_screen_resolution_probability", -1)
            return VideoTest(probability, quality, resource, routine, manifest, probabilityForIgnoringResolution)
        }

        /**
         * Writes the same six keys parseVideoTest reads, one per VideoTest field.
         */
        fun videoTestToJson(input: VideoTest): JSONObject {
            return JSONObject().apply {
                put("probability", input.probability)
                put("quality", input.quality)
                put("resource", input.resource)
                put("routine", input.routine)
                put("manifest", input.manifest)
                put("ignore_device_screen_resolution_probability", input.ignoreDeviceScreenResolutionProbability)
            }
        }

        /**
         * Reads each element as an object with name, op and expected_value. expected_value is
         * taken with get, so it keeps whatever JSON type it has, including JSONObject.NULL for a
         * JSON null, while a missing key throws JSONException. An exception on any element aborts
         * the whole list.
         */
        fun parseRules(array: JSONArray): java.util.ArrayList<app.rules.FieldCondition> {
            val rules = java.util.ArrayList<app.rules.FieldCondition>()
            val length = array.length()
            for (i in 0 until length) {
                val obj = array.getJSONObject(i)
                val ruleOrNull = obj?.let {
                    FieldCondition(it.getString("name"), it.getString("op"), it.get("expected_value"))
                }
                if (ruleOrNull != null) {
                    rules.add(ruleOrNull)
                }
            }
            return rules
        }

        /**
         * Produces one object per rule in list order; an empty list gives an empty array.
         */
        fun rulesToJson(list: List<app.rules.FieldCondition>): JSONArray {
            val array = JSONArray()
            list.forEach { fieldRule ->
                array.put(JSONObject().apply {
                    put("name", fieldRule.name)
                    put("op", fieldRule.op)
                    val expectedValue = fieldRule.expectedValue
                    // A null expectedValue is written as JSONObject.NULL because put with a null
                    // value would remove the key, and parseRules needs expected_value present to
                    // read the rule back.
                    put("expected_value", expectedValue ?: JSONObject.NULL)
                })
            }
            return array
        }

        /**
         * field_rules is always written, even as an empty object, since parseRecipes requires it.
         * AND and OR are written only when non-empty, which matches parseRecipes treating an
         * absent group as an empty list; for example a recipe with two AND rules and no OR rules
         * gives field_rules holding only an AND array of two objects.
         */
        fun recipeToJson(recipe: Recipe): JSONObject {
            return JSONObject().apply {
                put("recipe_name", recipe.recipeName)
                put("type", recipe.type)
                val fieldRules = JSONObject()
                if (recipe.andFields.isNotEmpty()) {
                    fieldRules.put("AND", rulesToJson(recipe.andFields))
                }
                if (recipe.orFields.isNotEmpty()) {
                    fieldRules.put("OR", rulesToJson(recipe.orFields))
                }
                put("field_rules", fieldRules)
                // analysis_result comes from the recipe's own toJson; parseRecipes requires this
                // key and drops any recipe whose value AnalysisParser cannot read.
                put("analysis_result", recipe.assistantResult.toJson())
            }
        }
    }

    /**
     * Each field falls back independently: a null from JsonUtils.optString keeps the matching
     * fallback value, so input holding only "key" changes only the key. The error report includes
     * the input JSON text.
     */
    fun parseInnerTubeConfig(json: JSONObject?, fallback: InnerTubeConfig): InnerTubeConfig {
        if (json == null) return fallback

        return try {
            InnerTubeConfig(
                JsonUtils.optString(json, "url") ?: fallback.url,
                JsonUtils.optString(json, "key") ?: fallback.key,
                JsonUtils.optString(json, "client_name") ?: fallback.clientName,
                JsonUtils.optString(json, "client_version") ?: fallback.clientVersion,
                JsonUtils.optString(json, "user_agent") ?: fallback.userAgent
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e, "Can't mapTo() to InnerTubeConfig for input: $json")
            fallback
        }
    }

    /**
     * Uses org.json's optX(key, default) overloads, which return the fallback field's value when
     * the key is absent, so each field is replaced one by one.
     */
    fun parseReportConfig(json: JSONObject?, fallback: MlvisConfig): MlvisConfig {
        if (json == null) return fallback

        return try {
            MlvisConfig(
                json.optString("report", fallback.reportName),
                json.optInt("hard_file_size_limit_bytes", fallback.hardFileSizeLimitInBytes),
                json.optInt("context_maximum_count", fallback.maxLogElementsCount),
                json.optString("write_threshold", fallback.logLevelWriteThreshold),
                json.optBoolean("is_enabled", fallback.isMlvisEnabled),
                json.optString("export_url", fallback.exportUrl)
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * check_after_ms is read as a long and both checks as booleans, each defaulting to the
     * fallback's current value.
     */
    fun parseConnectivityConfig(json: JSONObject?, fallback: ConnectivityConfig): ConnectivityConfig {
        if (json == null) return fallback

        return try {
            ConnectivityConfig(
                json.optLong("check_after_ms", fallback.checkAfterMs),
                json.optBoolean("check_detailed_state_connected", fallback.checkDetailedStateConnected),
                json.optBoolean("check_response_code", fallback.checkResponseCode)
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * An absent array keeps the fallback, but a present one replaces it entirely, so an empty
     * array yields a config with no name sets. Every element needs a names array of strings and an
     * integer decimal_precision, and one bad element makes the whole array fall back, not just
     * that entry. For example one element with names ["a","b"] and decimal_precision 2 gives one
     * NameSet holding two names with precision 2.
     */
    fun parseNameSets(array: JSONArray?, fallback: NameSetConfig): NameSetConfig {
        if (array == null) return fallback

        return try {
            val nameSets = java.util.ArrayList<NameSet>()
            val length = array.length()
            for (i in 0 until length) {
                val jsonObj = array.getJSONObject(i)
                val namesArray = jsonObj.getJSONArray("names")
                val names = java.util.ArrayList<String>(namesArray.length())
                for (j in 0 until namesArray.length()) {
                    names.add(namesArray.getString(j))
                }
                // The collected names are turned into an array because NameSet takes them as an
                // array, not a list.
                nameSets.add(NameSet(names.toTypedArray(), jsonObj.getInt("decimal_precision")))
            }
            NameSetConfig(nameSets)
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * A present endpoints array replaces the fallback list whole through JsonUtils.parseList; the
     * hop, repeat and wait values each fall back separately when JsonUtils returns null for them.
     */
    fun parseRoutingConfig(json: JSONObject?, fallback: RoutingConfig): RoutingConfig {
        if (json == null) return fallback

        return try {
            RoutingConfig(
                json.optJSONArray("endpoints")?.let { JsonUtils.parseList(it) } ?: fallback.endpoints,
                JsonUtils.optInteger(json, "max_hops") ?: fallback.maxHops,
                JsonUtils.optInteger(json, "send_request_number_times") ?: fallback.sendRequestNumberTimes,
                JsonUtils.optLong(json, "min_wait_response_ms") ?: fallback.minWaitResponseMs,
                JsonUtils.optLong(json, "max_wait_response_ms") ?: fallback.maxWaitResponseMs
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * Same per-field fallback as the other parsers: each JsonUtils helper returning null keeps the
     * corresponding LocationConfig2 value.
     */
    fun parseLocationConfig(json: JSONObject?, fallback: LocationConfig2): LocationConfig2 {
        if (json == null) return fallback

        return try {
            LocationConfig2(
                JsonUtils.optInteger(json, "count") ?: fallback.count,
                JsonUtils.optLong(json, "same_location_interval_ms") ?: fallback.sameLocationIntervalMs,
                JsonUtils.optBoolean(json, "enable_information_elements") ?: fallback.enableInformationElements,
                JsonUtils.optInteger(json, "information_elements_count") ?: fallback.informationElementsCount,
                JsonUtils.optInteger(json, "information_elements_byte_limit") ?: fallback.informationElementsByteLimit
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * Builds a fresh SpeedTestResult from input. Any exception, from the three apply helpers or
     * the test type lookup, is reported and replaced by a default SpeedTestResult, so callers
     * never get a partly filled object.
     */
    fun buildSpeedTestConfig(input: SpeedTestConfig): SpeedTestResult {
        return try {
            SpeedTestResult().apply {
                applyBasicSettings(input, this)
                applyServerSettings(input, this)
                applyTestSettings(input, this)

                downloadTimeout = input.downloadTimeout
                uploadTimeout = input.uploadTimeout
                pingTimeout = input.pingTimeout
                dataTimeout = input.dataTimeout

                // Set last, after every other field. Locale.US keeps the uppercase conversion
                // independent of the device's language settings, and a name with no matching
                // SpeedTestType constant makes valueOf throw, which the catch below handles.
                testType = SpeedTestType.valueOf(input.bundle.testTypeName.uppercase(Locale.US))
            }
        } catch (e: Exception) {
            crashReporter.reportError(e, "SpeedTestConfigMapper: Cannot mapTo speedTestConfig object")
            SpeedTestResult()
        }
    }

    /**
     * All-or-nothing: each element needs latitude, longitude and server, and one malformed element
     * discards every server read so far and returns an empty list. An empty input gives an empty
     * list without error.
     */
    fun parseLatencyServers(input: JSONArray): ArrayList<LatencyServer> {
        return try {
            val values = ArrayList<LatencyServer>()
            val length = input.length()
            for (i in 0 until length) {
                val jsonObj = input.getJSONObject(i)
                values.add(
                    LatencyServer(
                        jsonObj.getDouble("latitude"),
                        jsonObj.getDouble("longitude"),
                        jsonObj.getString("server")
                    )
                )
            }
            values
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            ArrayList()
        }
    }

    /**
     * Reads endpoint and name from each element into Endpoint, endpoint first; as in
     * parseLatencyServers, a single bad element makes the result an empty list.
     */
    fun parseEndpoints(input: JSONArray): List<Endpoint> {
        return try {
            val values = ArrayList<Endpoint>()
            val length = input.length()
            for (i in 0 until length) {
                val jsonObj = input.getJSONObject(i)
                values.add(
                    Endpoint(
                        jsonObj.getString("endpoint"),
                        jsonObj.getString("name")
                    )
                )
            }
            values
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            emptyList()
        }
    }

    /**
     * Serializes each recipe through recipeToJson in list order; a JSONException from any recipe
     * yields an empty array instead of a partial one.
     */
    fun recipesToJson(input: AssistantConfig): JSONArray {
        return try {
            val array = JSONArray()
            for (recipe in input.recipes) {
                array.put(recipeToJson(recipe))
            }
            array
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            JSONArray()
        }
    }

    /**
     * Inverse of parseNameSets: the names array is built from the string array and
     * decimal_precision is written beside it, so the output parses back into the same sets.
     */
    fun nameSetsToJson(input: NameSetConfig): JSONArray {
        return try {
            val jsonArray = JSONArray()
            for (nameSet in input.nameSets) {
                val json = JSONObject()
                json.put("names", JSONArray(nameSet.names))
                json.put("decimal_precision", nameSet.decimalPrecision)
                jsonArray.put(json)
            }
            jsonArray
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            JSONArray()
        }
    }

    /**
     * Writes latitude, longitude and server for each entry, the keys parseLatencyServers reads.
     */
    fun latencyServersToJson(input: ArrayList<LatencyServer>): JSONArray {
        return try {
            val array = JSONArray()
            for (latencyServer in input) {
                val json = JSONObject()
                json.put("latitude", latencyServer.latitude)
                json.put("longitude", latencyServer.longitude)
                json.put("server", latencyServer.server)
                array.put(json)
            }
            array
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            JSONArray()
        }
    }

    /**
     * Since kind is fixed at construction, each instance serializes one element type, and list
     * elements are cast to that type before use.
     */
    fun toJsonArray(list: List<*>): JSONArray {
        // Kind 16 serializes endpoints; every other kind serializes video tests.
        return when (kind) {
            16 -> {
                try {
                    val array = JSONArray()
                    // Output keys match parseEndpoints, so the array can be parsed back into the
                    // same endpoints.
                    for (endpoint in list as List<Endpoint>) {
                        val json = JSONObject()
                        json.put("endpoint", endpoint.endpoint)
                        json.put("name", endpoint.name)
                        array.put(json)
                    }
                    array
                } catch (e: JSONException) {
                    crashReporter.reportError(e)
                    JSONArray()
                }
            }
            else -> {
                try {
                    val jsonArray = JSONArray()
                    for (i in list) {
                        // Each element goes through videoTestToJson; a JSONException yields an
                        // empty array, not a partial one.
                        jsonArray.put(videoTestToJson(i as VideoTest))
                    }
                    jsonArray
                } catch (e: JSONException) {
                    crashReporter.reportError(e)
                    JSONArray()
                }
            }
        }
    }

    /**
     * Writes every AdaptiveConfig field under the key parseAdaptiveConfig reads; on a
     * JSONException the result comes from JsonErrorHelper.errorJson rather than an empty object.
     */
    fun adaptiveConfigToJson(input: AdaptiveConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("min_duration_for_quality_increase_ms", input.minDurationForQualityIncreaseMs)
                put("max_duration_for_quality_decrease_ms", input.maxDurationForQualityDecreaseMs)
                put("min_duration_to_retain_after_discard_ms", input.minDurationToRetainAfterDiscardMs)
                put("bandwidth_fraction", input.bandwidthFraction)
                put("initial_bitrate_estimate", input.initialBitrateEstimate)
                put("sliding_window_max_weight", input.slidingWindowMaxWeight)
                put("bandwidth_override", input.bandwidthOverride)
                put("initial_bitrate_estimate_wifi", input.initialBitrateEstimateWifi)
                put("initial_bitrate_estimate_2g", input.initialBitrateEstimate2g)
                put("initial_bitrate_estimate_3g", input.initialBitrateEstimate3g)
                put("initial_bitrate_estimate_lte", input.initialBitrateEstimateLte)
                put("initial_bitrate_estimate_5g", input.initialBitrateEstimate5g)
                put("initial_bitrate_estimate_5g_sa", input.initialBitrateEstimate5gSa)
                put("initial_bitrate_estimate_5g_nsa", input.initialBitrateEstimate5gNsa)
                put("initial_bitrate_estimate_5g_mmwave", input.initialBitrateEstimate5gMmwave)
                put("live_target_offset_ms", input.liveTargetOffsetMs)
                put("live_min_offset_ms", input.liveMinOffsetMs)
                put("live_max_offset_ms", input.liveMaxOffsetMs)
                put("ignore_device_screen_resolution", input.ignoreDeviceScreenResolution)
                put("live_min_playback_speed", input.liveMinPlaybackSpeed)
                put("live_max_playback_speed", input.liveMaxPlaybackSpeed)
            }
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    /**
     * Unlike most serializers here, catches any Exception and returns an empty JSONObject.
     * triggers is converted with JsonUtils.listToJsonArray, the counterpart of the
     * JsonUtils.parseList call in parseTrigger.
     */
    fun triggerToJson(input: TaskConfigItem): JSONObject {
        return try {
            JSONObject().apply {
                put("delay_in_ms", input.delayInMs)
                put("triggers", JsonUtils.listToJsonArray(input.triggers))
                put("group", input.group)
            }
        } catch (e: Exception) {
            crashReporter.reportError(e)
            JSONObject()
        }
    }

    /**
     * Writes the five keys parseLatencyEndpoint reads, timeouts and redirect flag included.
     */
    fun endpointToJson(input: EndpointConfig): JSONObject {
        return try {
            val json = JSONObject()
            json.put("endpoint_type", input.endpointType)
            json.put("url", input.url)
            json.put("connection_timeout_ms", input.connectionTimeoutMs)
            json.put("follow_redirects", input.followRedirects)
            json.put("test_timeout_ms", input.testTimeoutMs)
            json
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    /**
     * test_servers is wrapped in a JSONArray so parseTestConfig can read it back with
     * optJSONArray; all other keys hold scalar values.
     */
    fun testConfigToJson(input: IcmpTestConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("test_url", input.testUrl)
                put("test_servers", JSONArray(input.testServers))
                put("test_count", input.testCount)
                put("test_timeout_ms", input.testTimeoutMs)
                put("test_size_bytes", input.testSizeBytes)
                put("test_period_ms", input.testPeriodMs)
                put("test_arguments", input.testArguments)
                put("traceroute_enabled", input.tracerouteEnabled)
                put("traceroute_test_period_ms", input.tracerouteTestPeriodMs)
                put("traceroute_node_timeout_ms", input.tracerouteNodeTimeoutMs)
                put("traceroute_max_hop_count", input.tracerouteMaxHopCount)
                put("traceroute_test_timeout_ms", input.tracerouteTestTimeoutMs)
                put("traceroute_test_count", input.tracerouteTestCount)
                put("traceroute_ip_mask_count", input.tracerouteIpMaskCount)
                put("traceroute_ipv4_mask", input.tracerouteIpv4Mask)
                put("traceroute_ipv6_mask", input.tracerouteIpv6Mask)
                put("traceroute_first_hop_wifi", input.tracerouteFirstHopWifi)
                put("traceroute_first_hop_cellular", input.tracerouteFirstHopCellular)
                put("traceroute_internal_address_for_wifi_enabled", input.tracerouteInternalAddressForWifiEnabled)
                put("traceroute_internal_address_for_cellular_enabled", input.tracerouteInternalAddressForCellularEnabled)
                put("traceroute_run_on_resolved_ip_address", input.tracerouteRunOnResolvedIpAddress)
                put("traceroute_continue_on_duplicate_hops", input.tracerouteContinueOnDuplicateHops)
            }
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    fun innerTubeToJson(input: InnerTubeConfig): JSONObject {
        return try {
            val json = JSONObject()
            json.put("url", input.url)
            json.put("key", input.key)
            json.put("client_name", input.clientName)
            json.put("client_version", input.clientVersion)
            // user_agent is written through JsonUtils.putOptional, while the other four keys use
            // put directly.
            JsonUtils.putOptional(json, "user_agent", input.userAgent)
            json
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    /**
     * Writes the six keys parseReportConfig reads; key order in the object does not matter to that
     * parser.
     */
    fun reportConfigToJson(input: MlvisConfig): JSONObject {
        return try {
            val json = JSONObject()
            json.put("is_enabled", input.isMlvisEnabled)
            json.put("report", input.reportName)
            json.put("hard_file_size_limit_bytes", input.hardFileSizeLimitInBytes)
            json.put("context_maximum_count", input.maxLogElementsCount)
            json.put("write_threshold", input.logLevelWriteThreshold)
            json.put("export_url", input.exportUrl)
            json
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    /**
     * Mirrors parseConnectivityConfig key for key.
     */
    fun connectivityToJson(input: ConnectivityConfig): JSONObject {
        return try {
            val json = JSONObject()
            json.put("check_after_ms", input.checkAfterMs)
            json.put("check_detailed_state_connected", input.checkDetailedStateConnected)
            json.put("check_response_code", input.checkResponseCode)
            json
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    /**
     * Mirrors parseLocationConfig key for key.
     */
    fun locationToJson(input: LocationConfig2): JSONObject {
        return try {
            val json = JSONObject()
            json.put("count", input.count)
            json.put("same_location_interval_ms", input.sameLocationIntervalMs)
            json.put("enable_information_elements", input.enableInformationElements)
            json.put("information_elements_count", input.informationElementsCount)
            json.put("information_elements_byte_limit", input.informationElementsByteLimit)
            json
        } catch (e: JSONException) {
            JsonErrorHelper.errorJson(crashReporter, e)
        }
    }

    fun parseAdaptiveConfig(json: JSONObject?, fallback: AdaptiveConfig): AdaptiveConfig {
        if (json == null) return fallback

        return try {
            // Arguments are positional, so their order must follow the AdaptiveConfig constructor
            // rather than the key order in adaptiveConfigToJson; for instance the 5g_nsa estimate
            // comes before 5g_sa here but after it there. Every value falls back separately when
            // its JsonUtils helper returns null.
            AdaptiveConfig(
                JsonUtils.optInteger(json, "min_duration_for_quality_increase_ms") ?: fallback.minDurationForQualityIncreaseMs,
                JsonUtils.optInteger(json, "max_duration_for_quality_decrease_ms") ?: fallback.maxDurationForQualityDecreaseMs,
                JsonUtils.optInteger(json, "min_duration_to_retain_after_discard_ms") ?: fallback.minDurationToRetainAfterDiscardMs,
                JsonUtils.optFloat(json, "bandwidth_fraction") ?: fallback.bandwidthFraction,
                JsonUtils.optLong(json, "initial_bitrate_estimate") ?: fallback.initialBitrateEstimate,
                JsonUtils.optInteger(json, "sliding_window_max_weight") ?: fallback.slidingWindowMaxWeight,
                JsonUtils.optInteger(json, "bandwidth_override") ?: fallback.bandwidthOverride,
                JsonUtils.optLong(json, "initial_bitrate_estimate_wifi") ?: fallback.initialBitrateEstimateWifi,
                JsonUtils.optLong(json, "initial_bitrate_estimate_2g") ?: fallback.initialBitrateEstimate2g,
                JsonUtils.optLong(json, "initial_bitrate_estimate_3g") ?: fallback.initialBitrateEstimate3g,
                JsonUtils.optLong(json, "initial_bitrate_estimate_lte") ?: fallback.initialBitrateEstimateLte,
                JsonUtils.optLong(json, "initial_bitrate_estimate_5g") ?: fallback.initialBitrateEstimate5g,
                JsonUtils.optLong(json, "initial_bitrate_estimate_5g_nsa") ?: fallback.initialBitrateEstimate5gNsa,
                JsonUtils.optLong(json, "initial_bitrate_estimate_5g_sa") ?: fallback.initialBitrateEstimate5gSa,
                JsonUtils.optLong(json, "initial_bitrate_estimate_5g_mmwave") ?: fallback.initialBitrateEstimate5gMmwave,
                JsonUtils.optLong(json, "live_target_offset_ms") ?: fallback.liveTargetOffsetMs,
                JsonUtils.optLong(json, "live_min_offset_ms") ?: fallback.liveMinOffsetMs,
                JsonUtils.optLong(json, "live_max_offset_ms") ?: fallback.liveMaxOffsetMs,
                JsonUtils.optBoolean(json, "ignore_device_screen_resolution") ?: fallback.ignoreDeviceScreenResolution,
                JsonUtils.optFloat(json, "live_min_playback_speed") ?: fallback.liveMinPlaybackSpeed,
                JsonUtils.optFloat(json, "live_max_playback_speed") ?: fallback.liveMaxPlaybackSpeed
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e, "Can't mapTo() to AdaptiveConfig for input: $json")
            fallback
        }
    }

    /**
     * Unlike the other parsers, failures are handled per recipe: a recipe that throws is reported
     * and skipped while the rest are still read, so the result may hold fewer recipes than the
     * array. A present array always replaces the fallback, even when no recipe survives.
     */
    fun parseRecipes(array: JSONArray?, fallback: AssistantConfig): AssistantConfig {
        if (array == null) return fallback

        val recipes = java.util.ArrayList<Recipe>()
        val length = array.length()
        for (i in 0 until length) {
            // Fetched outside the try, so an element that is not an object throws out of
            // parseRecipes to the caller instead of being skipped.
            val json = array.getJSONObject(i)
            var recipe: Recipe? = null
            try {
                val recipeName = json.getString("recipe_name")
                val type = json.getString("type")
                // recipe_name, type, field_rules and analysis_result are required; AND and OR
                // inside field_rules are optional and default to empty lists.
                val rules = json.getJSONObject("field_rules")
                var andFields: List<app.rules.FieldCondition> = emptyList()
                if (rules.has("AND")) {
                    andFields = parseRules(rules.getJSONArray("AND"))
                }
                var orFields: List<app.rules.FieldCondition> = emptyList()
                if (rules.has("OR")) {
                    orFields = parseRules(rules.getJSONArray("OR"))
                }
                val analysisJson = json.getJSONObject("analysis_result").toString()
                // An unparsable analysis result drops the recipe instead of failing the whole list.
                val analysisResult = if (analysisJson.isNotBlank()) {
                    // A failure here is swallowed without a report, whereas errors from the
                    // required keys reach crashReporter below.
                    try {
                        AnalysisParser.parse(JSONObject(analysisJson))
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                if (analysisResult != null) {
                    recipe = Recipe(type, recipeName, andFields, orFields, analysisResult)
                }
            } catch (e: Exception) {
                crashReporter.reportError(e)
            }
            // recipe stays null for every kind of failure, so a skipped entry leaves no gap or
            // placeholder in the list.
            recipe?.let { recipes.add(it) }
        }
        return AssistantConfig(recipes)
    }

    /**
     * Each of the three long values falls back separately when JsonUtils.optLong returns null.
     */
    fun parseFreshnessConfig(json: JSONObject?, fallback: CellConfig): CellConfig {
        if (json == null) return fallback

        return try {
            CellConfig(
                JsonUtils.optLong(json, "nr_cell_min_nrarfcn") ?: fallback.nrCellMinNrarfcn,
                JsonUtils.optLong(json, "nr_cell_max_nrarfcn") ?: fallback.nrCellMaxNrarfcn,
                JsonUtils.optLong(json, "freshness_ms") ?: fallback.freshnessMs
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * delay_in_ms is required; without it the catch returns a TaskConfigItem with delay 0, no
     * triggers and an empty group, as this method has no fallback parameter. An absent triggers
     * array leaves the list empty.
     */
    fun parseTrigger(input: JSONObject): TaskConfigItem {
        return try {
            val delay = input.getLong("delay_in_ms")
            var triggersList = emptyList<String>()
            input.optJSONArray("triggers")?.let {
                triggersList = JsonUtils.parseList(it)
            }
            TaskConfigItem(delay, triggersList, input.optString("group") ?: "")
        } catch (e: Exception) {
            crashReporter.reportError(e)
            TaskConfigItem(0, listOf(), "")
        }
    }

    /**
     * Three long values, each falling back separately when JsonUtils.optLong returns null for its
     * key.
     */
    fun parseSpeedThresholds(json: JSONObject?, fallback: DataLimitsConfig): DataLimitsConfig {
        if (json == null) return fallback

        return try {
            DataLimitsConfig(
                JsonUtils.optLong(json, "download_speed_threshold_kilobytes_per_second") ?: fallback.downloadSpeedThresholdKilobytesPerSecond,
                JsonUtils.optLong(json, "upload_speed_threshold_kilobytes_per_second") ?: fallback.uploadSpeedThresholdKilobytesPerSecond,
                JsonUtils.optLong(json, "check_speed_for_ms") ?: fallback.checkSpeedForMs
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }

    /**
     * Returns null, not a default, when input is null or endpoint_type or url is missing, so
     * callers must handle absence. With only endpoint_type and url present, the connection timeout
     * becomes 1000 ms, the test timeout 2000 ms, and redirects are followed. Arguments are passed
     * positionally in the EndpointConfig constructor's order, which differs from the key order
     * endpointToJson writes.
     */
    fun parseLatencyEndpoint(json: JSONObject?): EndpointConfig? {
        if (json == null) return null

        return try {
            EndpointConfig(
                json.getInt("endpoint_type"),
                json.optInt("connection_timeout_ms", 1000),
                json.getString("url"),
                json.optBoolean("follow_redirects", true),
                json.optInt("test_timeout_ms", 2000)
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e, "Can't mapTo() to HttpHeadLatencyEndpoint for input: $json")
            null
        }
    }

    /**
     * A present test_servers array replaces the fallback list whole, while every other value falls
     * back on its own when its JsonUtils helper returns null; testConfigToJson writes all of these
     * keys.
     */
    fun parseTestConfig(json: JSONObject?, fallback: IcmpTestConfig): IcmpTestConfig {
        if (json == null) return fallback

        return try {
            IcmpTestConfig(
                JsonUtils.optString(json, "test_url") ?: fallback.testUrl,
                json.optJSONArray("test_servers")?.let { JsonUtils.parseList(it) } ?: fallback.testServers,
                JsonUtils.optInteger(json, "test_count") ?: fallback.testCount,
                JsonUtils.optLong(json, "test_timeout_ms") ?: fallback.testTimeoutMs,
                JsonUtils.optInteger(json, "test_size_bytes") ?: fallback.testSizeBytes,
                JsonUtils.optInteger(json, "test_period_ms") ?: fallback.testPeriodMs,
                JsonUtils.optString(json, "test_arguments") ?: fallback.testArguments,
                JsonUtils.optBoolean(json, "traceroute_enabled") ?: fallback.tracerouteEnabled,
                JsonUtils.optInteger(json, "traceroute_test_period_ms") ?: fallback.tracerouteTestPeriodMs,
                JsonUtils.optInteger(json, "traceroute_node_timeout_ms") ?: fallback.tracerouteNodeTimeoutMs,
                JsonUtils.optInteger(json, "traceroute_max_hop_count") ?: fallback.tracerouteMaxHopCount,
                JsonUtils.optInteger(json, "traceroute_test_timeout_ms") ?: fallback.tracerouteTestTimeoutMs,
                JsonUtils.optInteger(json, "traceroute_test_count") ?: fallback.tracerouteTestCount,
                JsonUtils.optInteger(json, "traceroute_ip_mask_count") ?: fallback.tracerouteIpMaskCount,
                JsonUtils.optString(json, "traceroute_ipv4_mask") ?: fallback.tracerouteIpv4Mask,
                JsonUtils.optString(json, "traceroute_ipv6_mask") ?: fallback.tracerouteIpv6Mask,
                JsonUtils.optInteger(json, "traceroute_first_hop_wifi") ?: fallback.tracerouteFirstHopWifi,
                JsonUtils.optInteger(json, "traceroute_first_hop_cellular") ?: fallback.tracerouteFirstHopCellular,
                JsonUtils.optBoolean(json, "traceroute_internal_address_for_wifi_enabled") ?: fallback.tracerouteInternalAddressForWifiEnabled,
                JsonUtils.optBoolean(json, "traceroute_internal_address_for_cellular_enabled") ?: fallback.tracerouteInternalAddressForCellularEnabled,
                JsonUtils.optBoolean(json, "traceroute_run_on_resolved_ip_address") ?: fallback.tracerouteRunOnResolvedIpAddress,
                JsonUtils.optBoolean(json, "traceroute_continue_on_duplicate_hops") ?: fallback.tracerouteContinueOnDuplicateHops
            )
        } catch (e: JSONException) {
            crashReporter.reportError(e)
            fallback
        }
    }
}
