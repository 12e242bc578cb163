/*
 * Runs the SDK under Robolectric against a local StandInServer that serves sdk-config.json as its
 * configuration and records what the SDK uploads. Each test starts a fresh SDK process and locator
 * bound to that test's Application. It then drives the task manager, config loader, job factory,
 * trigger registry and scheduler through the locator, polling until results show up in shared
 * preferences, the task store, the job-results store or the server's received list. Tests that
 * need another configuration build it from the resource's JSON and point the SDK at a second
 * server through the sdk.server.url property. Teardown closes the server and stops Koin.
 */
package app.config

import support.waitFor
import support.runJob
import support.newSdkProcess
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.net.wifi.ScanResult
import android.telephony.TelephonyManager
import app.domain.DataUsageLimits
import app.job.JobType
import app.locator.ServiceLocator
import app.locator.ServiceLocatorImpl
import app.measurement.NetworkTestTask
import app.measurement.SpeedTestJob
import app.measurement.VideoMeasurementTask
import app.settings.AppStatusMode
import app.trigger.TriggerType
import measurement.EndpointConfig
import measurement.HttpHeadLatencyConfig
import measurement.LocationConfig2
import measurement.SdkConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import registry.MeasurementConfigMapper
import sdk.SdkComponent
import sdk.SdkInitializer
import stubs.StandInServer
import stubs.UdpResponder
import tasks.TaskState
import traffic.NetworkTrafficRepository
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

// The SDK's configuration, tasks, jobs and triggers, through the locator as the SDK start builds it.
@RunWith(RobolectricTestRunner::class)
class SdkTasksTest {
    /**
     * The configuration as served, read once per test instance. Tests derive changed
     * configurations from it, either by string replacement or by editing the JSON.
     */
    private val configText = javaClass.getResource("/sdk-config.json")!!.readText()
    /**
     * Serves configText and records what arrives: request bodies in received, paths in requested,
     * and a byte count in bytesReceived.
     */
    private val server = StandInServer(configText)
    /**
     * Built in start, after the SDK is initialised, so it is ready by the time each test body
     * runs.
     */
    private lateinit var locator: ServiceLocator
    /**
     * Passed as the default limits wherever a test does not check data usage.
     */
    private val limits = DataUsageLimits(0L, 0L, AppStatusMode.ANY)

    @Before
    fun start() {
        // Set before anything starts so that the first configuration fetch goes to this test's
        // server. startWith later points the property at another server.
        System.setProperty("sdk.server.url", server.url)
        val context = RuntimeEnvironment.getApplication()
        // Each test has a new Application: the process-wide SDK parts are bound to it afresh.
        newSdkProcess()
        SdkInitializer.initialize(context)
        locator = ServiceLocatorImpl.init(context)
    }

    @After
    fun stop() {
        server.close()
        // The Koin context must be stopped here, or starting it again in the next test would fail
        // because one is already running.
        stopKoin() // the next test's Application starts Koin again
    }

    /**
     * The SDK's own preferences file, where applied configuration values such as sdkPriorityList
     * and excludedDevices are written.
     */
    private fun prefs() = locator.context().getSharedPreferences(SdkComponent.PREFERENCES, Context.MODE_PRIVATE)
    /**
     * The cast throws, failing the test, if the repository's value is not an SdkConfig.
     */
    private fun config() = locator.configRepository().s as SdkConfig
    /**
     * Reparsed on every call, so each caller gets its own copy of the first served task that it
     * can change freely.
     */
    private fun taskJson() = JSONObject(configText).getJSONObject("content").getJSONObject("config").getJSONArray("tasks").getJSONObject(0)
    /**
     * A copy of the served configuration whose tasks array holds only the given tasks; every other
     * section stays as served.
     */
    private fun configWith(vararg tasks: JSONObject) = JSONObject(configText).apply { getJSONObject("content").getJSONObject("config").put("tasks", JSONArray(tasks)) }
    /**
     * Returns null when no stored task has that name; if names repeat, the first one in the store
     * wins.
     */
    private fun stored(name: String) = locator.taskStore().all().firstOrNull { it.name == name }

    // The SDK starts, fetches [content] from a configuration server and runs until [done] holds of what that server received; the video player's looper runs on Robolectric's clock.
    private fun startWith(content: JSONObject, done: (received: List<String>) -> Boolean) = StandInServer(content.toString()).use {
        // Repointing the SDK before start makes its fetch return content instead of configText.
        System.setProperty("sdk.server.url", it.url)
        locator.taskManager().start()
        // Each poll first idles the main looper for 10 ms of simulated time, so work posted there
        // can advance, then tests done against the server's live received list.
        waitFor(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); done(it.received) }
        it.received
    }

    @Test
    fun startFetchesAppliesAndRunsTheConfiguredTasks() {
        // Starting the task manager fetches sdk-config.json from the test's server and applies it.
        locator.taskManager().start()
        waitFor { prefs().getString("excludedDevices", null) != null } // saved last
        // These expected values come from sdk-config.json: the priority list a,b, the hash h1 and
        // the tasks quick and config_update.
        assertEquals("a,b", prefs().getString("sdkPriorityList", null))
        assertEquals("h1", config().configHash)
        assertEquals(listOf("quick", "config_update"), config().taskSchedulerConfig.tasks.map { it.name })
        // The raw configuration is also kept under sdk_config_json-back, recognised here by its
        // hash h1.
        assertTrue(prefs().getString("sdk_config_json-back", "")!!.contains("\"h1\""))
        assertEquals("[\"model-x\"]", prefs().getString("excludedDevices", null))
        assertTrue(locator.taskStore().all().map { it.name }.containsAll(listOf("quick", "config_update")))
        // Applying the configuration registers the triggers its tasks name, including SCREEN_ON
        // and SCREEN_OFF.
        val registered = locator.jobFactory().triggerRegistry().triggers.keys
        assertTrue(registered.containsAll(listOf(TriggerType.SCREEN_ON, TriggerType.SCREEN_OFF)))
        // The quick task ran and its results reached the stand-in.
        waitFor { server.received.isNotEmpty() }
        // An upload is a JSON array of job results, each with a type, and one of them must be
        // NETWORK_TYPE.
        val sent = JSONArray(server.received[0])
        assertTrue((0 until sent.length()).any { sent.getJSONObject(it).getString("type") == "NETWORK_TYPE" })

        // The same hash applies nothing; a new one does.
        locator.configLoader().readJson(configText.replace("a,b", "c"))
        // readJson applies synchronously, so the result is checked at once. With h1 kept, the
        // changed list c is ignored and a,b stays.
        assertEquals("a,b", prefs().getString("sdkPriorityList", null))
        // With both the list and the hash changed (h1 to h2), the new list c is applied.
        locator.configLoader().readJson(configText.replace("a,b", "c").replace("h1", "h2"))
        assertEquals("c", prefs().getString("sdkPriorityList", null))
    }

    @Test
    fun aFetchedConfigurationRunsItsSpeedUdpAndVideoJobsAndTheirFiguresReachTheStandIn() = UdpResponder(0, 0).use { udp ->
        fun endpoints(path: String) = JSONArray().put(JSONObject().put("endpoint", "${server.url}/$path").put("name", "cloudflare-near"))
        // A single task, measure, runs latency, upload, UDP and video jobs and then sends their
        // results.
        val content = configWith(taskJson().put("name", "measure").put("jobs", JSONArray(listOf("LATENCY", "UPLOAD_SPEED", "UDP", "VIDEO", "SEND_RESULTS"))))
        // The speed-test, UDP and video sections are replaced so that every job talks only to
        // local servers: HTTP goes to this test's server and UDP to the responder on 127.0.0.1.
        content.getJSONObject("content").getJSONObject("config")
            .put("speed_test", JSONObject().put("test_type", "upload").put("ping_endpoints", endpoints("latency")).put("upload_endpoints", endpoints("upload"))
                .put("max_duration", 600).put("timeout_ms", 800).put("count", 2).put("limit", 16384).put("retry_delay", 100).put("sample_count", 50))
            .put("udp", JSONObject().put("tests", JSONArray().put(JSONObject().put("test_name", "udp").put("server_host", "127.0.0.1")
                .put("server_port", udp.udpPort()).put("packet_count", 3).put("packet_size", 32).put("packet_interval", 10))))
            .put("video", JSONObject().put("test_length_ms", 1000).put("global_timeout_ms", 60_000).put("initialisation_timeout_ms", 60_000)
                .put("buffering_timeout_ms", 60_000).put("seeking_timeout_ms", 60_000).put("video_info_request_timeout_ms", 60_000)
                .put("traffic_stats_interval_ms", 500).put("min_buffer_ms", 1000).put("max_buffer_ms", 5000)
                .put("buffer_for_playback_ms", 500).put("buffer_for_playback_after_rebuffer_ms", 500)
                .put("video_tests", JSONArray().put(JSONObject().put("probability", 100).put("quality", "SD").put("resource", "${server.url}/cfg.webm")
                    .put("routine", "CLOUDFRONT").put("manifest", "dash"))))
        // An upload containing "measure" means the task's results were sent.
        val received = startWith(content) { sent -> sent.any { "\"measure\"" in it } }
        val sent = JSONArray(received.first { "\"measure\"" in it })
        // Maps each job type to its result object; if a type repeated, the last one would win.
        val results = (0 until sent.length()).associate { sent.getJSONObject(it).getString("type") to sent.getJSONObject(it).getJSONObject("result") }
        // The first latency entry is an array, with the endpoint's name at index 0 and, at index
        // 2, an array that must hold more than one item.
        val latencies = results.getValue("LATENCY").getJSONArray("latencyResults").getJSONArray(0)
        assertEquals("cloudflare-near", latencies.getString(0))
        assertTrue(latencies.getJSONArray(2).length() > 1)
        val upload = results.getValue("UPLOAD_SPEED")
        assertEquals(listOf("cloudflare-near", "127.0.0.1"), listOf(upload.getString("serverName"), upload.getString("ip")))
        // transferredBytes must equal exactly what the server counted, so the job reports the
        // bytes that actually arrived.
        assertEquals(server.bytesReceived.get(), upload.getLong("transferredBytes"))
        assertTrue(upload.getLong("throughput") > 0)
        val udpResult = results.getValue("UDP")
        // Three packets were configured, and sendTimes is a comma-separated string with one entry
        // per packet.
        assertEquals(3, udpResult.getInt("packetCount"))
        assertEquals(3, udpResult.getString("sendTimes").split(',').size)
        assertEquals("127.0.0.1", udpResult.getString("resolvedAddress"))
        // The video job fetched the configured resource from this test's server.
        assertTrue(server.requested.contains("/cfg.webm"))
    }

    @Test
    fun aTaskRunKeepsTheScheduleThatItsFetchedConfigurationApplied() {
        // config_update runs under the built-in 24 h schedule and fetches its own of 1 h
        val update = taskJson().put("name", "config_update").put("jobs", JSONArray(listOf("CONFIG_UPDATE")))
            .put("schedule", JSONObject().put("initial_delay_in_ms", 0).put("repeat_period_in_ms", 3_600_000))
        // A runInfo of 1 marks the first finished run. By then the fetched schedule must have
        // replaced the one the task ran under.
        startWith(configWith(update)) { stored("config_update")?.runInfo == 1 }
        // 3,600,000 ms is the 1 h repeat_period_in_ms sent above.
        assertEquals(3_600_000L, stored("config_update")!!.schedule.repeatPeriodMs)
    }

    @Test
    fun aTaskWhoseRunsAreUsedUpDoesNotRunAgainOnANewConfiguration() {
        locator.taskManager().start()
        // quick has a repeat count of 1 (see taskConfigsGoToAndFromJson), so this first run uses
        // it up.
        waitFor { stored("quick")?.runInfo == 1 }
        // A new hash makes the same tasks apply again.
        locator.configLoader().readJson(configText.replace("h1", "h2"))
        // the new configuration schedules quick, then config_update, both at once
        waitFor { stored("config_update")?.runInfo == 2 }
        // Still 1: the stored run count carries over to the new configuration, so the used-up run
        // is not granted again.
        assertEquals(1, stored("quick")!!.runInfo)
    }

    @Test
    fun aTaskThatUsesTheCrossTaskDelayDoesNotStartWithinItsGroupsDelay() {
        // group g waits 500 ms (sdk-config.json); b uses the delay and is due 100 ms after a
        val a = taskJson().put("name", "a").put("jobs", JSONArray(listOf("NETWORK_TYPE"))).put("cross_task_delay_groups", JSONArray(listOf("g")))
        // b copies a, so it joins group g as well, and its own 100 ms delay would let it start
        // well before the group's 500 ms.
        val b = JSONObject(a.toString()).put("name", "b").put("use_cross_task_delay", true).put("schedule", JSONObject().put("initial_delay_in_ms", 100))
        // Applied directly with readJson, without a fetch.
        locator.configLoader().readJson(configWith(a, b).toString())
        // b's result appearing in the pending store means both tasks have run.
        waitFor { locator.jobResultsStore().pending(listOf("b")).isNotEmpty() }
        // Each task's single pending result carries its run time; single() fails if a task ran
        // more than once.
        val (ranA, ranB) = listOf("a", "b").map { locator.jobResultsStore().pending(listOf(it)).single().getLong("time") }
        // Though b was due 100 ms after a, it must start no sooner than the group's 500 ms after
        // a.
        assertTrue(ranB - ranA >= 500)
    }

    @Test
    fun taskConfigsGoToAndFromJson() {
        val factory = locator.jobFactory()
        // The task's data_usage_limits set only kilobytes, so the other values come from the
        // passed defaults: 1000 becomes 500, while 30 and ANY are kept.
        val task = factory.taskConfigFromJson(taskJson().put("priority", 2).put("wifi_ssid_regex", "ab.*")
            .put("data_usage_limits", JSONObject().put("kilobytes", 500)), null, DataUsageLimits(1000L, 30L, AppStatusMode.ANY))!!
        assertEquals(listOf("NETWORK_TYPE", "SEND_RESULTS"), task.jobs)
        // These come from the first served task: one repeat, under a rolling window.
        assertEquals(1, task.schedule.repeatCount)
        assertEquals("ROLLING_WINDOW", task.schedule.scheduleType)
        assertEquals(DataUsageLimits(500L, 30L, AppStatusMode.ANY), task.dataUsageLimits)
        assertTrue(task.savePartialJobsResults)
        // Parsing again with different default limits still gives an equal task, which shows the
        // task's own limits were written into its JSON.
        assertEquals(task, factory.taskConfigFromJson(factory.taskConfigToJson(task), null, limits))
        // optional keys keep their defaults; no jobs gives no task; a missing required key throws
        val plain = factory.taskConfigFromJson(taskJson().put("priority", 0), null, limits)!!
        // opt returns null for an absent key, so a task without a regex writes no wifi_ssid_regex
        // key.
        assertNull(factory.taskConfigToJson(plain).opt("wifi_ssid_regex"))
        assertNull(factory.taskConfigFromJson(taskJson().put("jobs", JSONArray()), null, limits))
        for (key in listOf("schedule", "name", "execution_triggers", "interruption_triggers")) {
            // org.json's get methods throw JSONException when a key is missing, so each of these
            // keys, removed on its own, stops the parse.
            assertTrue(runCatching { factory.taskConfigFromJson(taskJson().apply { remove(key) }, null, limits) }.exceptionOrNull() is JSONException)
        }
    }

    @Test
    fun buildsEveryJobAndPreparesFreshTasks() {
        val factory = locator.jobFactory()
        // Speed and latency jobs both build a SpeedTestJob, while TRACEROUTE and
        // THROUGHPUT_SERVER_RESPONSE both build a NetworkTestTask.
        assertTrue(factory.createJob(JobType.UPLOAD_SPEED, "t") is SpeedTestJob && factory.createJob(JobType.LATENCY, "t") is SpeedTestJob)
        assertTrue(factory.createJob(JobType.TRACEROUTE, "t") is NetworkTestTask)
        assertTrue(factory.createJob(JobType.THROUGHPUT_SERVER_RESPONSE, "t") is NetworkTestTask)
        assertTrue(factory.createJob(JobType.VIDEO, "t") is VideoMeasurementTask)
        // An unknown job name gives null, not an exception.
        assertNull(factory.createJobByName("NOPE", "t"))
        // The word is lowercased after the manual-sdk-job- prefix: Speed becomes
        // manual-sdk-job-speed.
        assertEquals("manual-sdk-job-speed", JobFactory.manualJobName("Speed"))

        val eventTask = locator.taskManager().createTask(factory.taskConfigFromJson(taskJson().put("schedule",
            JSONObject().put("schedule_type", "EVENT_BASED")), null, limits)!!)
        // An EVENT_BASED schedule type makes the prepared task run when a trigger fires.
        assertTrue(factory.prepareTask(eventTask).schedule.executeOnTrigger)
        // A task of every job type: prepareTask rebuilds each job by its name(), under a new task id.
        val types = JobType.values().filter { it != JobType.UNKNOWN }.map { it.name }
        val task = locator.taskManager().createTask(factory.taskConfigFromJson(taskJson().put("jobs", JSONArray(types)), null, limits)!!)
        assertEquals(types.size, task.jobs.size)
        val prepared = factory.prepareTask(task)
        // prepareTask returns a new task under a new id; it does not reset the old one.
        assertTrue(prepared.id != task.id)
        // None of the prepared jobs is the same object as the job at its index in the source task.
        assertTrue(task.jobs.indices.all { prepared.jobs.getOrNull(it) !== task.jobs[it] })
        // Each job still has its type name, in the original order.
        assertEquals(types, prepared.jobs.map { it.name() })
    }

    @Test
    fun triggersShareDataSourcesAndUnregisterAsTheirUsersGo() {
        val factory = locator.jobFactory()
        locator.taskManager() // sets the shared trigger callback
        val types = TriggerType.values().take(60) // the last four are groups, not triggers
        // createTrigger must return a trigger of the same type for each of the first 60 types; a
        // null for any one would break the list equality.
        assertEquals(types, types.map { factory.createTrigger(it)?.type() })
        // NOPE gives no trigger, so the two that remain are destructured as on and off.
        val (on, off) = factory.createTriggers(listOf("SCREEN_ON", "NOPE", "SCREEN_OFF"))
        assertEquals(TriggerType.SCREEN_ON, on.type())
        // The screen-on and screen-off triggers share one data-source object.
        assertSame(on.dataSource, off.dataSource)
        JobFactory.registerTriggers(factory, listOf(on, off))
        // Registering the triggers makes the task manager the data source's callback.
        assertSame(locator.taskManager(), on.dataSource.callback())
        assertEquals(setOf(TriggerType.SCREEN_ON, TriggerType.SCREEN_OFF), factory.triggerRegistry().triggers.keys)
        // No task uses SCREEN_ON: without force it stays, with force it goes.
        factory.unregisterTriggers(listOf(on), false)
        assertTrue(TriggerType.SCREEN_ON in factory.triggerRegistry().triggers)
        factory.unregisterTriggers(listOf(on), true)
        assertFalse(TriggerType.SCREEN_ON in factory.triggerRegistry().triggers)
        // Removing SCREEN_ON also clears the shared source's callback, which can be seen through
        // off.
        assertNull(off.dataSource.callback())
        // One task using it: removed without force.
        val task = locator.taskManager().createTask(factory.taskConfigFromJson(taskJson(), null, limits)!!)
        locator.taskStore().updateTask(task, false)
        factory.unregisterTriggers(task.secondaryTriggers, false)
        assertFalse(TriggerType.SCREEN_OFF in factory.triggerRegistry().triggers)
    }

    @Test
    fun aTaskRunsItsJobsInOrderAndTheSchedulerStopsAndDiscardsIt() {
        val manager = locator.taskManager()
        // CORE and SCHEDULER_INFO come between the network type and the send, so the upload must
        // carry three results in that order.
        val jobs = JSONArray(listOf("NETWORK_TYPE", "CORE", "SCHEDULER_INFO", "SEND_RESULTS"))
        val config = locator.jobFactory().taskConfigFromJson(taskJson().put("name", "run").put("jobs", jobs).put("is_network_intensive", true), null, limits)!!
        // addTask schedules the task, so the test waits for its upload rather than calling it
        // directly.
        manager.addTask(manager.createTask(config))
        waitFor { server.received.any { "\"run\"" in it } }
        val sent = JSONArray(server.received.first { "\"run\"" in it })
        // The send job's own result is not part of the upload, only the three jobs that ran before
        // it.
        assertEquals(listOf("NETWORK_TYPE", "CORE", "SCHEDULER_INFO"), (0 until sent.length()).map { sent.getJSONObject(it).getString("type") })
        // the core and SDK-info results go up as MetricsMapper maps them
        val core = sent.getJSONObject(1).getJSONObject("result")
        assertEquals("run", core.getString("NAME"))
        // The connection flag goes up as an Int, not as a JSON boolean.
        assertTrue(core.get("IS_CONNECTED") is Int)
        assertTrue(sent.getJSONObject(2).getJSONObject("result").has("NETWORK_ROAMING"))
        // what was sent leaves the store; the send job's own result stays
        waitFor { locator.jobResultsStore().pending(emptyList()).map { it.getString("type") } == listOf("SEND_RESULTS") }
        waitFor { stored("run")?.runInfo == 1 } // the run has ended

        val scheduler = locator.taskScheduler()
        // Both casts depend on the locator's concrete classes; the flag is read directly to watch
        // the traffic state.
        val flag = (scheduler.networkTrafficRepository as NetworkTrafficRepository).trafficFlag as AtomicBoolean
        // A second task from the same config is marked as started and stored as running, without
        // the manager ever running it.
        val running = manager.createTask(config).also { it.state = TaskState.STARTED }
        locator.taskStore().updateTask(running, true)
        scheduler.markTaskRunning(running)
        // markTaskRunning raises the flag, and stop below lowers it again.
        assertTrue(flag.get())
        scheduler.stop(running)
        // stop interrupts the task and removes it from the store's running tasks.
        assertEquals(TaskState.INTERRUPTED, running.state)
        assertFalse(flag.get())
        assertTrue(locator.taskStore().runningTasks().none { it.id == running.id })
        // discard takes runInfo from its argument: the copy's 5 is both stored and returned, and
        // the state goes back to NOT_STARTED.
        val discarded = scheduler.discard(running.copy(runInfo = 5))
        assertEquals(5, discarded.runInfo)
        assertEquals(5, locator.taskStore().findTask(running)!!.runInfo)
        assertEquals(TaskState.NOT_STARTED, discarded.state)
    }

    @Test
    fun theAssistantJobEvaluatesTheConfiguredRecipesAgainstTheTasksResults() {
        // Applies the configuration's assistant recipes before the task runs.
        locator.configLoader().readJson(configText)
        val config = locator.jobFactory().taskConfigFromJson(taskJson().put("jobs", JSONArray("[\"NETWORK_TYPE\", \"ASSISTANT\"]")), null, limits)!!
        // runTask completes before it returns, so the results can be read at once.
        locator.taskManager().runTask(locator.taskManager().createTask(config))
        val assistant = locator.jobResultsStore().pending(listOf("ASSISTANT")).single().getJSONObject("result")
        // One matching recipe gives one analysis entry, with the title Typed.
        assertEquals("[{\"title\":\"Typed\"}]", assistant.getJSONArray("analysis").toString())
        // another task's run sees none of those results
        val alone = locator.jobFactory().taskConfigFromJson(taskJson().put("name", "alone").put("jobs", JSONArray(listOf("ASSISTANT"))), null, limits)!!
        locator.taskManager().runTask(locator.taskManager().createTask(alone))
        // With no other job in its task, no recipe matches and analysis is an empty array.
        assertEquals("[]", locator.jobResultsStore().pending(listOf("alone")).single().getJSONObject("result").getJSONArray("analysis").toString())
    }

    @Test
    fun locationJobsReportTheFixTheirRequestGivesAndNoneWithout() {
        // Runs a LOCATION job and a CORE job under the given name, then returns both results once
        // two are pending.
        fun located(name: String): List<JSONObject> {
            val manager = locator.taskManager()
            val jobs = JSONArray(listOf("LOCATION", "CORE"))
            manager.addTask(manager.createTask(locator.jobFactory().taskConfigFromJson(taskJson().put("name", name).put("jobs", jobs), null, limits)!!))
            waitFor { locator.jobResultsStore().pending(listOf(name)).size == 2 }
            return locator.jobResultsStore().pending(listOf(name)).map { it.getJSONObject("result") }
        }
        val (none, noneCore) = located("none")
        // isNull is true for a key that is absent or holds JSON null, so either form passes.
        assertTrue(none.isNull("LATITUDE") && none.isNull("LOC_TIME"))
        // The core result has no LATITUDE key at all.
        assertFalse(noneCore.has("LATITUDE"))
        // With a GPS position simulated, the next task's location job must report exactly its
        // coordinates.
        shadowOf(locator.context().getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        val (fix, _) = located("fix")
        assertEquals(listOf(48.85, 2.35), listOf(fix.getDouble("LATITUDE"), fix.getDouble("LONGITUDE")))
    }

    @Test
    fun cellScanMapsEachCellThroughTheMapperOfItsTechnology() {
        // A registered LTE cell with PCI 7 and TAC 11, followed by a GSM cell with CID 5 that is
        // never marked registered.
        val lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setPci(7).setTac(11).build()).build()
        val gsm = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(5).build()).build()
        shadowOf(locator.context().getSystemService(TelephonyManager::class.java)).setAllCellInfo(listOf(lte, gsm))
        // The second value of runJob's pair is the job's result; here CELL_SCAN runs under the
        // default configuration.
        val cells = (runJob(JobType.CELL_SCAN, MeasurementConfigMapper.DEFAULT).second as JSONObject).getJSONArray("CELLS_INFO")
        assertEquals(2, cells.length())
        // The cells keep their input order, and each carries the fields of its own technology.
        assertEquals(listOf("LTE", true, 7, 11), cells.getJSONObject(0).let { listOf(it["type"], it["registered"], it["pci"], it["tac"]) })
        assertEquals(listOf("GSM", false, 5), cells.getJSONObject(1).let { listOf(it["type"], it["registered"], it["cid"]) })
    }

    @Test
    fun wifiScanAndHeadLatencyJobsRunThroughTheirConfiguredSections() {
        val scan = ScanResult().apply {
            BSSID = "b"
            // One element has id 221 and three bytes; the other has id 0.
            informationElements = arrayOf(ScanResult.InformationElement(221, 0, byteArrayOf(1, 2, 3)), ScanResult.InformationElement(0, 0, byteArrayOf(4)))
        }
        shadowOf(locator.wifiManager()).setScanResults(listOf(scan))
        // With this wifi scan section, only the element with id 221 is kept, and it goes up as a
        // JSON string of data, id and id_ext.
        val elements = MeasurementConfigMapper.DEFAULT.copy(wifiScanConfig = LocationConfig2(0, 0L, true, 1, 2))
        val scans = (runJob(JobType.WIFI_SCAN, elements).second as JSONObject).getJSONArray("scans")
        assertEquals("[{\"data\":\"AQI=\",\"id\":221,\"id_ext\":0}]", scans.getJSONObject(0).getString("WF_INFORMATION_ELEMENTS"))
        // Under the default wifi scan section, no information-element key is written at all.
        assertFalse((runJob(JobType.WIFI_SCAN, MeasurementConfigMapper.DEFAULT).second as JSONObject).getJSONArray("scans").getJSONObject(0).has("WF_INFORMATION_ELEMENTS"))

        // Binding port 0 and closing the socket gives a local port with nothing listening, so
        // requests to this endpoint fail.
        val dead = EndpointConfig(0, 300, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/latency", false, 300)
        val live = dead.copy(url = "${server.url}/latency")
        val head = MeasurementConfigMapper.DEFAULT.copy(httpHeadLatencyConfig = HttpHeadLatencyConfig(listOf(dead, live)))
        // The job reports the URL of the endpoint that answered, so the dead one listed first is
        // passed over.
        assertEquals(live.url, (runJob(JobType.HTTP_HEAD_LATENCY, head).second as JSONObject).getString("url"))
    }
}
