/*
 * Tests ConfigMapper's section readers and writers. Each value is written to JSON and parsed back,
 * and the result must equal the original; the matching section of the built-in default
 * configuration is passed as the fallback. Broken input must give that fallback, null, an empty
 * list or an empty item, and each failure is counted through the crash reporter given to the
 * mapper. A last test checks how buildSpeedTestConfig turns a speed-test section into its result.
 */
package app.config

import app.crash.CrashReporter
import app.domain.DataUsageLimits
import app.rules.FieldCondition
import app.rules.Recipe
import app.settings.AppStatusMode
import app.speedtest.SpeedTestType
import app.video.VideoManifest
import assistant.AnalysisResult
import measurement.AdaptiveConfig
import measurement.AssistantConfig
import measurement.ConnectivityConfig
import measurement.Endpoint
import measurement.EndpointConfig
import measurement.HttpHeadLatencyConfig
import measurement.IcmpTestConfig
import measurement.InnerTubeConfig
import measurement.LatencyServer
import measurement.LocationConfig2
import measurement.MlvisConfig
import measurement.NameSet
import measurement.NameSetConfig
import measurement.TaskConfigItem
import measurement.VideoTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import registry.MeasurementConfigMapper

class ConfigMapperTest {
    /**
     * JUnit makes a new instance for each test method, so this counter starts at zero in every
     * test.
     */
    private var reports = 0
    /**
     * The mapper sends every parse failure to this reporter, which only counts it. That lets each
     * test assert exactly how many failures were reported.
     */
    private val mapper = ConfigMapper(object : CrashReporter() {
        override fun reportError(e: Throwable, message: String?) { reports++ }
    }, 16)
    /**
     * The built-in configuration gives each section its fallback and serves as the base that the
     * tests copy.
     */
    private val base = MeasurementConfigMapper.DEFAULT

    @Test
    fun eachSectionKeepsItsValuesThroughJson() {
        val tube = InnerTubeConfig("u", "k", "c", "1", "agent")
        assertEquals(tube, mapper.parseInnerTubeConfig(mapper.innerTubeToJson(tube), base.videoConfig.innerTubeConfig))
        val mlvis = MlvisConfig("r", 10, 20, "WARN", true, "http://x")
        assertEquals(mlvis, mapper.parseReportConfig(mapper.reportConfigToJson(mlvis), base.mlvisConfig))
        val restrictions = ConnectivityConfig(5L, true, false)
        assertEquals(restrictions, mapper.parseConnectivityConfig(mapper.connectivityToJson(restrictions), base.networkRestrictionsConfig))
        val names = NameSetConfig(listOf(NameSet(arrayOf("b", "a"), 2)))
        // Reprinting and reparsing with JSONArray(...toString()) makes this round trip go through
        // text, not just the in-memory JSON object. The same is done below for the adaptive, ICMP,
        // trigger, video and recipe sections.
        assertEquals(names, mapper.parseNameSets(JSONArray(mapper.nameSetsToJson(names).toString()), base.regionRestrictionsConfig))
        val head = EndpointConfig(1, 300, "http://h", false, 900)
        assertEquals(head, mapper.parseLatencyEndpoint(mapper.endpointToJson(head)))
        // Two sections are changed from the default, so the whole-configuration round trip must
        // carry them through too, not just the defaults.
        val sections = base.copy(sdkDataUsageLimits = DataUsageLimits(5L, 7L, AppStatusMode.BACKGROUND), httpHeadLatencyConfig = HttpHeadLatencyConfig(listOf(head)))
        assertEquals(sections, MeasurementConfigMapper(mapper).let { it.fromJson(JSONObject(it.toJson(sections).toString()), base) })
        val scan = LocationConfig2(3, 4L, true, 5, 6)
        assertEquals(scan, mapper.parseLocationConfig(mapper.locationToJson(scan), base.wifiScanConfig))
        // Every number is different from the others, so a field written under another field's key
        // would break the equality.
        val adaptive = AdaptiveConfig(1, 2, 3, 0.5f, 5L, 6, 7, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, true, 0.75f, 1.5f)
        assertEquals(adaptive, mapper.parseAdaptiveConfig(JSONObject(mapper.adaptiveConfigToJson(adaptive).toString()), base.videoConfig.adaptiveConfig))
        // This uses the same distinct-values pattern: any two swapped fields, numbers or booleans,
        // would make the parsed value differ.
        val icmp = IcmpTestConfig("t", listOf("a", "b"), 1, 2L, 3, 4, "-n", true, 5, 6, 7, 8, 9, 10, "m4", "m6", 11, 12, true, false, true, false)
        assertEquals(icmp, mapper.parseTestConfig(JSONObject(mapper.testConfigToJson(icmp).toString()), base.icmpTestConfig))
        val delay = TaskConfigItem(500L, listOf("SCREEN_ON"), "g")
        assertEquals(delay, mapper.parseTrigger(JSONObject(mapper.triggerToJson(delay).toString())))
        // The double values have a fraction and a minus sign, so a parser that truncates or drops
        // the sign would fail.
        val servers = arrayListOf(LatencyServer(1.5, -2.5, "s"))
        assertEquals(servers, mapper.parseLatencyServers(mapper.latencyServersToJson(servers)))
        val endpoints = listOf(Endpoint("http://e", "e"))
        assertEquals(endpoints, mapper.parseEndpoints(mapper.toJsonArray(endpoints)))
        val video = VideoTest(30, "hd", "res", "yt", VideoManifest.HLS, 40)
        assertEquals(video, ConfigMapper.parseVideoTest(JSONObject(ConfigMapper.videoTestToJson(video).toString())))
        val recipe = Recipe("field_based", "slow", listOf(FieldCondition("a.b", ">", 5)), emptyList(), AnalysisResult(mapOf("title" to "Slow")))
        assertEquals(AssistantConfig(listOf(recipe)), mapper.parseRecipes(JSONArray(mapper.recipesToJson(AssistantConfig(listOf(recipe))).toString()), base.assistantConfig))
        // Equality alone could pass if a parser fell back to a value equal to the input, so the
        // round trips must also have reported nothing.
        assertEquals(0, reports)
    }

    @Test
    fun aBrokenSectionGivesTheFallbackAndIsReported() {
        // A name set that has only its names is rejected, and the default region restrictions come
        // back whole.
        assertEquals(base.regionRestrictionsConfig, mapper.parseNameSets(JSONArray("[{\"names\": [\"a\"]}]"), base.regionRestrictionsConfig))
        val adaptive = base.videoConfig.adaptiveConfig
        // A non-numeric bandwidth_fraction must give back the fallback unchanged.
        assertEquals(adaptive, mapper.parseAdaptiveConfig(JSONObject().put("bandwidth_fraction", "half"), adaptive))
        // An endpoint has no fallback, so one with only a url parses to null.
        assertNull(mapper.parseLatencyEndpoint(JSONObject().put("url", "u")))
        // An empty trigger object still gives an item, with zero, an empty list and an empty
        // string, rather than null.
        assertEquals(TaskConfigItem(0, listOf(), ""), mapper.parseTrigger(JSONObject()))
        // The item has an endpoint but no name, so it is dropped and the list is empty.
        assertEquals(emptyList<Endpoint>(), mapper.parseEndpoints(JSONArray("[{\"endpoint\": \"e\"}]")))
        // a recipe without analysis_result is left out, the others stay
        val recipes = JSONArray("[{\"recipe_name\": \"x\", \"type\": \"t\", \"field_rules\": {}}," +
            "{\"recipe_name\": \"y\", \"type\": \"t\", \"field_rules\": {}, \"analysis_result\": {\"k\": 1}}]")
        assertEquals(listOf("y"), mapper.parseRecipes(recipes, base.assistantConfig).recipes.map { it.recipeName })
        // Six calls above met broken input, and the count must come to exactly six.
        assertEquals(6, reports)
    }

    @Test
    fun buildSpeedTestConfigMapsTheSpeedTestSection() {
        val endpoint = Endpoint("http://d", "d")
        // The test type is named as text, and the endpoint is filed under key 8, which the result
        // must expose as eighthBatch.
        val bundle = base.speedTestConfig.bundle.copy(testTypeName = "upload", downloadEndpoints = listOf(endpoint),
            typedEndpoints = mapOf(8 to listOf(endpoint)))
        val result = mapper.buildSpeedTestConfig(base.speedTestConfig.copy(bundle = bundle, sampleCount = 4, pingTimeout = 9L, pathId = 2))
        assertEquals(SpeedTestType.UPLOAD, result.testType)
        assertEquals(listOf("d"), result.downloadEndpoints!!.map { it.name })
        assertEquals("http://d", result.eighthBatch!!.single().url)
        // The three scalar fields are copied as given: 4, 9 and 2.
        assertEquals("4 9 2", "${result.sampleCount} ${result.pingTimeout} ${result.pathId}")
        // an unknown test type gives a default result
        assertEquals(0, mapper.buildSpeedTestConfig(base.speedTestConfig.copy(sampleCount = 4)).sampleCount)
        // Only the call with the unknown test type reported, and it did so once.
        assertEquals(1, reports)
    }
}
