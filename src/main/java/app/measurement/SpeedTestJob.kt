/*
 * Runs one network measurement job in one of two modes fixed by the constructor: a latency test
 * that pings every configured endpoint and reports the lowest median latency, or an upload test
 * that picks a server, starts upload threads and reports throughput. runTest drives both modes on
 * the calling thread. It builds the config and a TestResult, starts a runner that calls back into
 * this object through TestCallback, then blocks on a one-shot latch until a callback releases it.
 * The callbacks and runTest share the result, testSession and payload fields. Latency results are
 * stored in the shared repository under the job id; upload mode reads them back to seed its
 * TestResult, or starts from an empty list when none were stored.
 */
package app.measurement

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.calendar.style.CalendarItemStyle
import app.config.ConfigMapper
import app.config.JobFactory
import app.connection.ConnectionRepository
import app.crash.CrashReporter
import app.data.SharedJobDataRepository
import app.detection.ContinuousNetworkDetector
import app.detection.ServiceStateDetector
import app.device.DeviceStatus
import app.events.EventRecorder
import app.http.HttpFetcher
import app.jobs.JobIdFactory
import app.location.mapper.FunctionMapper
import app.network.EncoderParams
import app.results.LatencyResult
import app.results.SpeedMeasurement
import app.results.SpeedTestSummary
import app.runners.RunnerAction
import app.servers.ServerSelectionConfig
import app.servers.ServerSelectionStore
import app.session.TestSession
import app.speedconfig.EndpointEntry
import app.speedtest.LatencyPingTask
import app.speedtest.LatencyTestRunner
import app.speedtest.PhaseTimeoutTask
import app.speedtest.ResultItem
import app.speedtest.RunnerTimeoutTask
import app.speedtest.ServerSelector
import app.speedtest.SpeedTestRunner
import app.speedtest.TestCallback
import app.speedtest.TestPhase
import app.speedtest.TestResult
import app.speedtest.TrafficMode
import app.speedtest.UploadProvider
import app.testing.TestFactory
import app.threads.ThreadTask
import app.upload.AkamaiHttpProvider
import app.upload.AkamaiHttpsProvider
import app.upload.CloudflareHttpProvider
import app.upload.CloudflareHttpsProvider
import app.upload.CloudfrontHttpProvider
import app.upload.CloudfrontHttpsProvider
import app.upload.TestBarrierRunner
import com.google.android.gms.internal.measurement.Q1_2
import java.util.Collections
import java.util.Timer
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier

// testType 0 runs the latency test, any other value the upload speed test.
public class SpeedTestJob : BaseNetworkTask, TestCallback {
    /**
     * Created in runTest; until then buildResult and buildSummary report a session value of -1.
     */
    private var testSession: TestSession? = null
    /**
     * The TestResult the runner fills; set in runTest and, in latency mode, replaced by the
     * instance passed to onResultReady.
     */
    private var result: TestResult? = null
    // Holds the latency summary in latency mode and the upload runner in upload mode.
    private var payload: Any? = null
    /**
     * Set only by the constructors (the first sets 0, the second 1); runTest and every callback
     * branch on it.
     */
    private val testType: Int
    // Holds the context in latency mode and the crash reporter in upload mode.
    private val contextOrCrashReporter: Any
    private val testFactory: TestFactory
    private val networkStateRepository: EncoderParams
    private val telephonyFactory: JobFactory
    private val speedTestConfigMapper: ConfigMapper
    private val latencyResultItemMapper: FunctionMapper<ResultItem, LatencyResult>
    private val sharedJobDataRepository: SharedJobDataRepository
    private val dateTimeRepository: CalendarItemStyle
    private val connectionSwitcherFactory: Q1_2
    /**
     * Has a count of one, so the first countDown releases runTest's await and later countDowns
     * change nothing; a CountDownLatch cannot be reset, so once open, any later await returns at
     * once.
     */
    private val completionLatch: CountDownLatch
    /**
     * Either "LATENCY" or "UPLOAD_SPEED", and passed as the name in every listener call.
     */
    private val testName: String

    /**
     * Builds a latency-mode job (testType 0); the context goes into the shared
     * contextOrCrashReporter slot.
     */
    public constructor(
        jobIdFactory: JobIdFactory,
        sharedJobDataRepository: SharedJobDataRepository,
        latencyResultItemMapper: FunctionMapper<ResultItem, LatencyResult>,
        networkStateRepository: EncoderParams,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        speedTestConfigMapper: ConfigMapper,
        telephonyFactory: JobFactory,
        eventRecorder: EventRecorder,
        connectionRepository: ConnectionRepository,
        dateTimeRepository: CalendarItemStyle,
        context: Context,
        connectionSwitcherFactory: Q1_2,
        taskName: String,
        testFactory: TestFactory
    ) : super(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository, taskName) {
        this.testType = 0
        this.contextOrCrashReporter = context
        this.testFactory = testFactory
        this.networkStateRepository = networkStateRepository
        this.telephonyFactory = telephonyFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.latencyResultItemMapper = latencyResultItemMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        this.completionLatch = CountDownLatch(1)
        this.testName = "LATENCY"
    }

    /**
     * Builds an upload-mode job (testType 1); the crash reporter takes the slot the latency
     * constructor fills with a context.
     */
    public constructor(
        context: Context,
        testFactory: TestFactory,
        speedTestConfigMapper: ConfigMapper,
        latencyResultItemMapper: FunctionMapper<ResultItem, LatencyResult>,
        sharedJobDataRepository: SharedJobDataRepository,
        telephonyFactory: JobFactory,
        networkStateRepository: EncoderParams,
        dateTimeRepository: CalendarItemStyle,
        connectionSwitcherFactory: Q1_2,
        serviceStateDetector: ServiceStateDetector,
        crashReporter: CrashReporter,
        eventRecorder: EventRecorder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        connectionRepository: ConnectionRepository,
        jobIdFactory: JobIdFactory,
        taskName: String
    ) : super(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository, taskName) {
        this.testType = 1
        this.testFactory = testFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.latencyResultItemMapper = latencyResultItemMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.telephonyFactory = telephonyFactory
        this.networkStateRepository = networkStateRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        this.contextOrCrashReporter = crashReporter
        this.completionLatch = CountDownLatch(1)
        this.testName = "UPLOAD_SPEED"
    }

    private fun reset() {
    }

    /**
     * Ignores null results and calls made after isActive turns false; latency mode adopts the
     * runner's result and rebuilds the summary before publishing it, while upload mode converts
     * the result into a SpeedMeasurement.
     */
    public override fun onResultReady(testResult: TestResult?) {
        when (this.testType) {
            0 -> {
                if (this.isActive && testResult != null) {
                    this.result = testResult
                    // buildSummary writes its output into payload, which is why payload is read
                    // back on the next line.
                    this.buildSummary()
                    val summary = this.payload as SpeedTestSummary?
                    if (summary != null) {
                        this.listener?.onPartialResult(this.testName, summary)
                    }
                }
            }
            else -> {
                if (this.isActive && testResult != null) {
                    // buildResult unwraps ip, host and serverName, so those must already be set on
                    // the result when a partial result is reported.
                    val measurement = this.buildResult(testResult)
                    this.listener?.onPartialResult(this.testName, measurement)
                }
            }
        }
    }

    /**
     * Only upload mode releases the latch here; latency mode relies on onDone. The upload error
     * path below also calls this directly to unblock runTest.
     */
    public override fun onFinished() {
        when (this.testType) {
            0 -> {
            }
            else -> {
                this.completionLatch.countDown()
            }
        }
    }

    /**
     * Latency mode only logs the start; upload mode publishes an initial measurement when the
     * runner supplies a result.
     */
    public override fun onStarted(testResult: TestResult?) {
        when (this.testType) {
            0 -> {
                this.log("START")
            }
            else -> {
                if (testResult != null) {
                    val measurement = this.buildResult(testResult)
                    this.listener?.onPartialResult(this.testName, measurement)
                }
            }
        }
    }

    /**
     * Releases the latch in both modes; if onFinished already released it, this second countDown
     * has no effect.
     */
    public override fun onDone() {
        this.completionLatch.countDown()
    }

    public override fun getTestName(): String {
        return this.testName
    }

    /**
     * Blocks the caller for the whole test: each branch starts its runner, waits on
     * completionLatch, marks the job finished, then sends one final onResult or onError to the
     * listener.
     */
    public override fun runTest(jobId: Long, dataEndpoint: String, autoStart: Boolean) {
        when (this.testType) {
            0 -> {
                super.runTest(jobId, dataEndpoint, autoStart)
                val rawConfig = this.getConfigHolder().sessionInfo.speedTestConfig
                val speedTestConfig = this.speedTestConfigMapper.buildSpeedTestConfig(rawConfig)
                val switcher = this.connectionSwitcherFactory
                // The session is built from two members of the connection-switcher factory, cast
                // to the types the TestSession constructor takes; its session info ends up in
                // every summary and measurement.
                this.testSession = TestSession(switcher.r as EncoderParams, switcher.s as JobFactory)
                val connectionType = this.networkStateRepository.getConnectionType()
                val dataSubscriptionId = this.telephonyFactory.createDefaultTelephonyStateProvider().getSubscriptionId()
                // Starts with an empty item list; the loop below adds one item per endpoint.
                val testResult = TestResult(connectionType, dataSubscriptionId, ArrayList<ResultItem>())
                this.result = testResult
                val factory = this.testFactory
                val endpoints = speedTestConfig.latencyEndpoints
                // Zero when the config has no latency endpoint list.
                val endpointCount = if (endpoints != null) endpoints.size else 0
                val runner = LatencyTestRunner(
                    speedTestConfig.latencyTestDurationMs,
                    endpointCount,
                    speedTestConfig,
                    factory.dateTimeRepository,
                    factory.debugMetaLoader,
                    factory.threadFactory
                )
                runner.listener = this
                runner.pingCallback = this
                val phase = TestPhase.LATENCY
                runner.initialize(phase, testResult)
                val runnerItems = runner.resultItems
                // Points the result's item list at the runner's list, so items appended in the
                // loop below show up in the result the runner reports.
                runner.result.resultItems = runnerItems
                runner.onTestStarted()
                // getAndSet claims the timer setup atomically, so a runner gets at most one
                // timeout timer even if this runs twice.
                val alreadyScheduled = runner.timerStarted.getAndSet(true)
                val config = runner.config
                if (!alreadyScheduled) {
                    val timer = Timer()
                    runner.timer = timer
                    try {
                        // Both choices fire once after timeoutMs; the flag only picks a
                        // phase-aware task or one tied to the whole runner.
                        if (config.useTimeoutPhase) {
                            timer.schedule(PhaseTimeoutTask(runner, phase), runner.timeoutMs)
                        } else {
                            timer.schedule(RunnerTimeoutTask(runner), runner.timeoutMs)
                        }
                    } catch (e: Exception) {
                    }
                }
                val runnerEndpoints = runner.endpoints
                // Shuffles in place, which changes both the ping order and the order of items in
                // the result.
                if (config.shuffleEndpoints) {
                    Collections.shuffle(runnerEndpoints)
                }
                // Each item is added before its ping starts, so the item already exists when the
                // ping task records latencies into it.
                for (endpoint in runnerEndpoints) {
                    val item = ResultItem(endpoint)
                    runnerItems.add(item)
                    SpeedTestRunner.resolveAndRun(item.endpoint.url, LatencyPingTask(runner, item))
                }
                // Waits with no time limit here until onDone counts the latch down.
                this.completionLatch.await()
                // Still null if onResultReady never ran, in which case no partial result is sent.
                val summary = this.payload as SpeedTestSummary?
                if (summary != null) {
                    this.listener?.onPartialResult(this.testName, summary)
                }
                super.markFinished(jobId)
                // Rebuilt after markFinished so the final summary reflects the items as they stand
                // at completion.
                this.buildSummary()
                val latencyResults = this.getLatencyResults()
                // Nothing is stored for a run with no items, so a later upload run for this job id
                // starts from an empty list.
                if (!latencyResults.isEmpty()) {
                    val repository = this.sharedJobDataRepository
                    val currentJobId = this.jobId
                    val store = repository.latencyResults as HashMap<Long, Any?>
                    // Locks on the map itself, the same lock the upload branch takes when reading
                    // this entry.
                    synchronized(store) {
                        store.put(currentJobId, latencyResults)
                    }
                }
                // Receives whatever payload holds after the rebuild above.
                this.listener?.onResult(this.testName, this.payload as SpeedTestSummary?)
                return
            }
            else -> {
                super.runTest(jobId, dataEndpoint, autoStart)
                val rawConfig = this.getConfigHolder().sessionInfo.speedTestConfig
                val speedTestConfig = this.speedTestConfigMapper.buildSpeedTestConfig(rawConfig)
                val switcher = this.connectionSwitcherFactory
                this.testSession = TestSession(switcher.r as EncoderParams, switcher.s as JobFactory)
                val connectionType = this.networkStateRepository.getConnectionType()
                val dataSubscriptionId = this.telephonyFactory.createDefaultTelephonyStateProvider().getSubscriptionId()
                val currentJobId = this.jobId
                val repository = this.sharedJobDataRepository
                val store = repository.latencyResults as HashMap<Long, Any?>
                // Read under the same lock the latency branch writes with; a missing key yields
                // null and so an empty item list.
                val storedResults = synchronized(store) { store[currentJobId] as List<*>? }
                val testResult = TestResult(
                    connectionType,
                    dataSubscriptionId,
                    storedResults?.map { this.latencyResultItemMapper.mapBack(it as LatencyResult) } ?: emptyList()
                )
                this.result = testResult
                val factory = this.testFactory
                // With autoStart, a manufacturer value of 1 selects the alternate upload duration
                // and any other value the normal one; without autoStart the default duration is
                // used.
                val uploadDurationMs = if (autoStart) {
                    if (factory.deviceService.getDeviceManufacturer() == 1) speedTestConfig.uploadDurationAlternateMs else speedTestConfig.uploadDurationMs
                } else {
                    speedTestConfig.uploadDurationDefaultMs
                }
                val runner = TestBarrierRunner(
                    uploadDurationMs,
                    speedTestConfig.uploadThreads,
                    speedTestConfig,
                    factory.sharedData,
                    speedTestConfig.uploadBufferSize,
                    speedTestConfig.uploadBufferCount,
                    speedTestConfig.uploadReportInterval,
                    speedTestConfig.uploadSampleLimit,
                    this,
                    factory.debugMetaLoader,
                    factory.threadFactory
                )
                // Kept in payload so the listener and ping callback can be detached from it after
                // the latch opens.
                this.payload = runner
                runner.listener = this
                runner.pingCallback = this
                val phase = TestPhase.UPLOAD
                runner.initialize(phase, testResult)
                // One party per upload thread, one for the traffic monitor if used, one for this thread.
                runner.startBarrier = CyclicBarrier((if (runner.isOsTrafficMode()) 1 else 0) + runner.threadCount + 1)
                // The selector receives the result's item list, so selection can draw on the
                // latency items seeded above.
                val runnerItems = runner.result.resultItems
                val dependencies = runner.selectorDependencies
                val selector = ServerSelector(
                    dependencies.latencyResults as Context,
                    dependencies.telephonyManager as TelephonyManager,
                    dependencies.deviceStatus as DeviceStatus,
                    runner.config,
                    runnerItems,
                    dependencies.selectionConfig as ServerSelectionConfig,
                    dependencies.selectionStore as ServerSelectionStore
                )
                val serverNames = selector.serverNames
                // When selection returns the "invalid-server-name" sentinel, a random name from
                // the list is used instead, for example index 0, 1 or 2 from nextInt(3) with three
                // names, or "server-list-empty-error" when the list is empty.
                selector.selectedServer = selector.selectServer(serverNames)
                if (selector.selectedServer == "invalid-server-name") {
                    selector.selectedServer = if (serverNames.isEmpty()) "server-list-empty-error" else serverNames[selector.random.nextInt(serverNames.size)]
                }
                // The URL is built for the upload phase from whichever name ended up selected.
                val url = selector.buildUrl(selector.selectedServer, phase)
                val serverName = selector.selectedServer
                val endpoint = EndpointEntry(serverName, url)
                val secure = url.startsWith("https://")
                val provider: UploadProvider?
                if (!TextUtils.isEmpty(serverName)) {
                    // The name prefix picks the provider family; names that match none of the
                    // three prefixes use the same family as the second prefix.
                    if (serverName.startsWith("akamai")) {
                        // Only the first provider family needs a timestamp, taken from this time
                        // fetch and parsed as whole seconds.
                        val serverTime = (dependencies.httpFetcher as HttpFetcher).fetch("https://time.akamai.com")
                        // Falls back to the device clock in seconds when the server time is missing or malformed.
                        var serverSeconds: Long? = null
                        if (serverTime != null) {
                            try {
                                serverSeconds = java.lang.Long.parseLong(serverTime)
                            } catch (e: NumberFormatException) {
                            }
                        }
                        // If the fetch returns null or text that is not a whole number, the device
                        // clock is used instead; the integer division drops the milliseconds.
                        val timestamp = serverSeconds ?: (System.currentTimeMillis() / 1000L)
                        provider = if (secure) AkamaiHttpsProvider(endpoint, timestamp) else AkamaiHttpProvider(endpoint, timestamp)
                    } else if (serverName.startsWith("cloudflare")) {
                        provider = if (secure) CloudflareHttpsProvider(endpoint) else CloudflareHttpProvider(endpoint)
                    } else if (serverName.startsWith("cloudfront")) {
                        provider = if (secure) CloudfrontHttpsProvider(endpoint) else CloudfrontHttpProvider(endpoint)
                    } else {
                        provider = if (secure) CloudflareHttpsProvider(endpoint) else CloudflareHttpProvider(endpoint)
                    }
                } else {
                    provider = null
                }
                runner.uploadProvider = provider
                if (provider != null) {
                    // Records the provider's server name on the result that measurements are built
                    // from.
                    testResult.serverName = provider.getServerName()
                    provider.getHost()
                    // The traffic mode is fixed before any thread starts, so every sample the
                    // threads record follows one mode.
                    runner.result.trafficMode = if (runner.isOsTrafficMode()) TrafficMode.OS_TRAFFIC else TrafficMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER
                    // Each upload thread is named by its index and registered with the runner
                    // before it starts.
                    for (threadIndex in 0 until runner.threadCount) {
                        val task = ThreadTask(runner, runner.uploadProvider, runner.result, 4)
                        val threadName = "UPLOAD-THREAD-$threadIndex"
                        val thread = runner.threadFactory.newThread(task)
                        thread.name = threadName
                        runner.registerThread(thread)
                        thread.start()
                    }
                    // The traffic monitor thread is started only in OS traffic mode, matching the
                    // extra party counted in the barrier size.
                    if (runner.isOsTrafficMode()) {
                        val thread = runner.threadFactory.newThread(runner.trafficMonitor)
                        thread.name = "UPLOAD-DATATRAFFIC-THREAD"
                        runner.registerThread(thread)
                        thread.start()
                    }
                    try {
                        // This thread is the last barrier party: with three upload threads in OS
                        // traffic mode the barrier has five parties and opens when all five
                        // arrive; an interrupt or a broken barrier is swallowed and the run
                        // continues.
                        runner.startBarrier.await()
                    } catch (e: InterruptedException) {
                    } catch (e: BrokenBarrierException) {
                    }
                    // Resolves the provider's host, then hands control to the runner through
                    // RunnerAction.
                    SpeedTestRunner.resolveAndRun(provider.getHost(), RunnerAction(runner, 1))
                } else {
                    // With no provider the runner is stopped at once, and the direct onFinished
                    // call counts the latch down so the await below returns immediately.
                    runner.reportError(NullPointerException("Upload service provider is null"))
                    runner.stopped = true
                    runner.stopAll()
                    val listener = runner.listener
                    if (listener != null) {
                        (listener as TestCallback).onFinished()
                    }
                    runner.release()
                }
                // Released by onFinished or onDone from the runner, or already open via the error
                // path above.
                this.completionLatch.await()
                super.markFinished(jobId)
                // Detaching the listener and ping callback keeps late runner callbacks from
                // reaching this finished job.
                val finishedRunner: SpeedTestRunner? = this.payload as TestBarrierRunner?
                if (finishedRunner != null) {
                    finishedRunner.listener = null
                }
                if (finishedRunner != null) {
                    finishedRunner.pingCallback = null
                }
                val finalResult = this.result
                val name = this.testName
                if (finalResult != null) {
                    val measurement = this.buildResult(finalResult)
                    val host = measurement.host
                    val ip = measurement.ip
                    // Host and ip are saved only when neither cached value has text, so the first
                    // run for a job id to save them keeps its values.
                    val cachedHost = repository.getHost(this.jobId)
                    val cachedIp = repository.getIp(this.jobId)
                    if (cachedHost.isNullOrBlank() && cachedIp.isNullOrBlank()) {
                        repository.saveHost(host, this.jobId)
                        repository.saveIp(ip, this.jobId)
                    }
                    this.listener?.onResult(name, measurement)
                } else {
                    // Sent when no result exists; a final onResult is sent only when one does.
                    this.listener?.onError(name, "Speed measurement result is null")
                }
            }
        }
    }

    /**
     * Builds a snapshot of the current result, used for both partial and final reports. Each rate
     * comes from bytes × 8 divided by milliseconds, and -1 marks a rate that cannot be computed.
     */
    public fun buildResult(result: TestResult): SpeedMeasurement {
        val session = this.testSession
        // -1 when runTest has not yet created a session.
        val sessionValue = if (session != null) session.getSessionInfo() else -1
        val elapsedMs = this.getElapsedMs()
        val currentJobId = this.jobId
        val currentJobType = this.dataEndpoint
        val currentTimeMillis = System.currentTimeMillis()
        val osThroughput: Long
        if (result.trafficMode == TrafficMode.OS_TRAFFIC) {
            val osDuration = result.osDurationMs
            // For example, 1,250,000 bytes over 1000 ms gives 10,000,000 / 1000 = 10000; a
            // duration of zero yields -1 instead of dividing.
            osThroughput = if (osDuration == 0L) -1L else Math.round((result.osBytes * 8L).toFloat() / osDuration).toLong()
        } else {
            osThroughput = -1L
        }
        val osTimeSamples = result.osTimeSamples
        val osByteSamples = result.osByteSamples
        // In OS traffic mode this is the 10th percentile of the per-sample byte rates scaled by 8;
        // otherwise the result's own buffer throughput is used.
        val throughput = if (result.trafficMode == TrafficMode.OS_TRAFFIC) {
            Math.round(TestResult.percentile(10, TestResult.toRates(osByteSamples, osTimeSamples)) * 8.0f).toLong()
        } else {
            result.bufferThroughput()
        }
        // The byte total follows the traffic mode, like the throughput above.
        val transferredBytes = if (result.trafficMode == TrafficMode.OS_TRAFFIC) result.osBytes else result.bufferBytes
        // Always taken from the OS time samples, whatever the traffic mode; null when there are
        // none.
        val lastSampleTime: Long? = if (osTimeSamples != null && osTimeSamples.size != 0) {
            osTimeSamples[osTimeSamples.size - 1]
        } else {
            null
        }
        val networkType = this.getNetworkType()
        val host = result.host
        val serverPort = result.serverPort
        val bufferByteSamples = result.bufferByteSamples
        // The sample texts follow the traffic mode, while the buffer texts below always use the
        // buffer series, so in buffer mode both pairs hold the same data.
        val byteSampleText = TestResult.joinSamples(if (result.trafficMode != TrafficMode.OS_TRAFFIC) bufferByteSamples else osByteSamples)
        val bufferTimeSamples = result.bufferTimeSamples
        val timeSampleText = TestResult.joinSamples(if (result.trafficMode != TrafficMode.OS_TRAFFIC) bufferTimeSamples else osTimeSamples)
        val bufferByteText = TestResult.joinSamples(bufferByteSamples)
        val bufferTimeText = TestResult.joinSamples(bufferTimeSamples)
        val serverName = result.serverName
        val ip = result.ip
        val testStartTime = result.testStartTime
        val trafficModeValue = result.trafficMode.value
        val bufferDuration = result.bufferDurationMs
        // Same formula as the OS rate: 500,000 bytes over 2000 ms gives 4,000,000 / 2000 = 2000,
        // and a zero duration gives -1.
        val bufferBytesThroughput = if (bufferDuration == 0L) -1L else Math.round((result.bufferBytes * 8L).toFloat() / bufferDuration).toLong()
        val bufferThroughput = result.bufferThroughput()
        val testEndTime = result.testEndTime
        return SpeedMeasurement(
            elapsedMs,
            currentJobId,
            this.taskName,
            this.testName,
            currentJobType,
            currentTimeMillis,
            testStartTime,
            osThroughput,
            throughput,
            transferredBytes,
            lastSampleTime,
            byteSampleText,
            timeSampleText,
            ip!!,
            host!!,
            serverPort,
            serverName!!,
            sessionValue,
            networkType,
            trafficModeValue,
            bufferBytesThroughput,
            bufferThroughput,
            testEndTime,
            bufferByteText,
            bufferTimeText
        )
    }

    /**
     * Maps every result item through the mapper; an empty list is returned when there is no result
     * or no item list.
     */
    public fun getLatencyResults(): List<LatencyResult> {
        return this.result?.resultItems?.map { item -> latencyResultItemMapper.map(item!!) } ?: emptyList<LatencyResult>()
    }

    /**
     * Recomputes the latency summary from the current result and replaces payload with it on every
     * call.
     */
    public fun buildSummary() {
        val elapsedMs = this.getElapsedMs()
        val currentJobId = this.jobId
        val currentJobType = this.dataEndpoint
        val currentTimeMillis = System.currentTimeMillis()
        val session = this.testSession
        // Stays -1 when the result has no items; the summary carries null instead when there is no
        // result at all.
        var lowestLatency = -1
        val sessionValue = if (session != null) session.getSessionInfo() else -1
        val testResult = this.result
        val lowestMedianLatency: Int?
        if (testResult != null) {
            val size = testResult.resultItems.size
            // One slot per endpoint item, filled with that endpoint's median latency.
            val medians = arrayOfNulls<Float>(size)
            val items = testResult.resultItems
            if (items != null && items.size != 0) {
                for (index in 0 until testResult.resultItems.size) {
                    // The 50th percentile of an endpoint's latencies is its median.
                    medians[index] = TestResult.percentile(50, testResult.resultItems[index].latencies)
                }
                // Lowest positive median latency across endpoints, -1 when there is none.
                var lowest = Float.MAX_VALUE
                for (index in 0 until size) {
                    val median = medians[index]
                    // Non-positive medians are skipped: for medians 0, 42.6 and 35.2 the lowest
                    // kept value is 35.2, which rounds to 35.
                    if (median != null && median < lowest && median > 0.0f) {
                        lowest = median
                    }
                }
                // Math.round on a Float returns an Int, which matches the field type.
                lowestLatency = Math.round(if (lowest == Float.MAX_VALUE) -1.0f else lowest)
            }
            lowestMedianLatency = lowestLatency
        } else {
            lowestMedianLatency = null
        }
        val networkType = this.getNetworkType()
        val latencyResults = this.getLatencyResults()
        // Replaces any earlier summary, so the latest call wins and both the partial and final
        // reports read this field.
        this.payload = SpeedTestSummary(
            elapsedMs,
            currentJobId,
            this.taskName,
            this.testName,
            currentJobType,
            currentTimeMillis,
            sessionValue,
            lowestMedianLatency,
            latencyResults,
            networkType
        )
    }
}
