/*
 * Runs one of two network measurements as a scheduled task, chosen by which constructor built it:
 * a UDP server-response probe (kind 0) or a traceroute (kind 1). The kind-0 path picks the
 * configured server nearest the device, sends timed packets through ProbeSender while polling a
 * shared ResponseProbe, and folds the outcome into a ServerResponseResult. buildResult then
 * validates packet payloads and produces the SpeedTestResult handed to the listener. The kind-1
 * path resolves a target host, arms a watchdog Timer and starts the traceroute library, then
 * reports a TracerouteResult. The Any-typed fields are reused by both kinds, so every cast must
 * match the kind set at construction.
 */
package app.measurement

import android.content.Context
import android.location.Location
import android.os.SystemClock
import app.adapter.TypedAdapter
import callbacks.ProbeCallback
import com.raltatia.sdk.data.traceroute.Traceroute
import common.ReportSetup
import connection.ConnectionRepository
import crash.CrashReporter
import events.EventRecorder
import java.util.concurrent.ThreadFactory
import jobs.JobIdFactory
import location.LocationRepository
import logging.LogEntry
import measurement.LatencyServer
import measurement.ResolvedHost
import measurement.ServerResponseTestConfig
import network.ContinuousNetworkDetector
import network.ServiceStateDetector
import probe.ProbeResult
import probe.ProbeSender
import probe.ResponseProbe
import probe.ResultCode
import results.SpeedTestResult
import results.TracerouteResult
import shared.SharedJobData
import tests.TestFactory
import throughput.ServerResponseResult
import time.DateTimeRepository
import util.JsonUtils
import validation.PacketValidator
import validation.ValidationType
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance is fixed to one kind for its lifetime; runTest and onStop branch on kind, never on
 * the field contents.
 */
class NetworkTestTask : ScheduledTask {

    /**
     * 0 selects the server-response path, 1 the traceroute path; no other value is assigned.
     */
    val kind: Int
    val dateTimeRepository: DateTimeRepository
    /**
     * Holds a Context for kind 0 and the Traceroute library for kind 1.
     */
    val contextOrLibrary: Any
    /**
     * Holds the TestFactory for kind 0 and the SharedJobData repository for kind 1.
     */
    val factoryOrRepository: Any
    /**
     * Holds the PacketValidator for kind 0, used by buildResult, and the CrashReporter for kind 1.
     */
    val validatorOrReporter: Any
    val taskType: String
    /**
     * Holds the LocationRepository for kind 0 and the watchdog Timer for kind 1.
     */
    val locationOrTimer: Any
    /**
     * A ServerResponseResult for kind 0, and for kind 1 the JSONArray that runTest reports as the
     * hop list.
     */
    var result: Any? = null

    // Traceroute mode: "test" and "latch" hold strings filled in by the traceroute callback.
    var test: Any? = null
    /**
     * Null until runServerResponseTest stores the server config for kind 0; for kind 1 it is the
     * TypedAdapter passed to Traceroute.start.
     */
    var configOrCallback: Any? = null
    var latch: Any? = null

    // ─────────────────────────────────────────────────────────────────────────
    //  region Constructors
    // ─────────────────────────────────────────────────────────────────────────

    constructor(
        context: Context,
        testFactory: TestFactory,
        dateTimeRepository: DateTimeRepository,
        packetValidatorV3: PacketValidator,
        jobIdFactory: JobIdFactory,
        eventRecorder: EventRecorder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        locationRepository: LocationRepository,
        connectionRepository: ConnectionRepository,
        taskName: String
    ) : super(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository, taskName) {
        kind = 0
        this.dateTimeRepository = dateTimeRepository
        contextOrLibrary         = context
        factoryOrRepository = testFactory
        validatorOrReporter       = packetValidatorV3
        locationOrTimer         = locationRepository
        this.taskType       = "THROUGHPUT_SERVER_RESPONSE"
        // A single-count latch that runServerResponseTest counts down before awaiting it; only
        // kind 0 creates one.
        latch = CountDownLatch(1)
    }

    constructor(
        dateTimeRepository: DateTimeRepository,
        tracerouteLibrary: Traceroute,
        eventRecorder: EventRecorder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        sharedJobDataRepository: SharedJobData,
        crashReporter: CrashReporter,
        connectionRepository: ConnectionRepository,
        jobIdFactory: JobIdFactory,
        taskName: String
    ) : super(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository, taskName) {
        kind = 1
        this.dateTimeRepository = dateTimeRepository
        contextOrLibrary         = tracerouteLibrary
        factoryOrRepository = sharedJobDataRepository
        validatorOrReporter       = crashReporter
        this.taskType       = "TRACEROUTE"
        locationOrTimer         = Timer()
        // Starts empty and is reported as-is if the library never starts or adds nothing.
        result          = JSONArray()
        // This adapter is the callback object handed to the traceroute library in runTest.
        configOrCallback     = TypedAdapter(this, 4)
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  endregion
    // ─────────────────────────────────────────────────────────────────────────

    override fun getTypeName(): String = taskType

    // ─────────────────────────────────────────────────────────────────────────
    //  region runTest — throughput / server-response branch (kind == 0)
    // ─────────────────────────────────────────────────────────────────────────

    private fun runServerResponseTest(taskId: Long, dataEndpoint: String, reserved: Boolean) {
        // The base runTest runs first so task id, endpoint and config are set before getTaskConfig
        // is read.
        super.runTest(taskId, dataEndpoint, reserved)
        // Must run before getServerConfig or buildResult, which throw while this field is still
        // null.
        configOrCallback = getTaskConfig().testConfig.serverResponseTestConfig
        result = ServerResponseResult()

        // Snapshot all dependencies needed by the test helpers.
        val testFactory        = factoryOrRepository as TestFactory
        val locationRepository = locationOrTimer as LocationRepository
        val trafficStatTagger  = testFactory.trafficStatTagger
        val threadFactory      = testFactory.threadFactory

        // A SharedJobData instance serves as a holder for this run's config, location source,
        // thread tagger and thread factory; listener and reporter both point back to this task.
        val testState = SharedJobData()
        testState.config             = getServerConfig()
        testState.locationRepository = locationRepository
        testState.trafficStatTagger  = trafficStatTagger
        testState.threadFactory      = threadFactory
        test = testState
        testState.listener           = this
        testState.reporter           = this

        // Sets a process-wide context on JsonUtils, so any later user of JsonUtils sees this
        // task's Context.
        JsonUtils.appContext = contextOrLibrary as Context

        // Emit test-start event.
        val testStartedEvent = testState.listener as NetworkTestTask?
        testStartedEvent?.recordEvent("START")

        // Pick the server nearest to the last known device location.
        val deviceLocation = (testState.locationRepository as LocationRepository).lastLocation
        val testConfig01        = testState.config as ServerResponseTestConfig
        val serverList     = testConfig01.servers
        var nearestServer: LatencyServer? = null

        try {
            if (serverList.isNotEmpty() && deviceLocation.isValid()) {
                val lastDeviceLocation = Location("LastDevLoc").apply {
                    latitude  = deviceLocation.latitude
                    longitude = deviceLocation.longitude
                }
                if (hasValidCoordinates(lastDeviceLocation)) {
                    var shortestDistanceToServer = Double.MAX_VALUE
                    var didExceptionOccur       = false
                    for (server in serverList) {
                        // Servers with a latitude or longitude of exactly 0.0 are skipped, and
                        // after the first per-server exception all remaining servers are skipped
                        // too, keeping the best match found so far.
                        if (didExceptionOccur || server.latitude == 0.0 || server.longitude == 0.0) continue
                        try {
                            val serverLocation = Location("Server Loc").apply {
                                latitude  = server.latitude
                                longitude = server.longitude
                            }
                            if (hasValidCoordinates(serverLocation)) {
                                // Keeps the smallest distance; for servers 800 m, 120 m and 400 m
                                // away, nearestServer ends as the 120 m one.
                                val distance = serverLocation.distanceTo(lastDeviceLocation).toDouble()
                                if (distance < shortestDistanceToServer) {
                                    shortestDistanceToServer = distance
                                    nearestServer                 = server
                                }
                            }
                        } catch (e: Exception) {
                            didExceptionOccur = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Location lookup failed; keep whatever server was found so far.
        }

        // With no usable location or server coordinates, the single configured serverHost is used.
        val targetHost = if (nearestServer != null) nearestServer.host else testConfig01.serverHost

        // Start the network test.
        val calculator            = testState.trafficStatTagger as io.sentry.internal.debugmeta.c_2
        val scheduler             = testState.threadFactory  as ThreadFactory
        val serverResponseTestTask = testState.reporter      as NetworkTestTask?
        val serverConfig         = testState.config as ServerResponseTestConfig
        val probeState              = ResponseProbe()
        probeState.socket = null
        probeState.isFinished = false

        // Starts with an ERROR code so any path that never sets a status still reports a failure.
        val probeResult = ProbeResult(
            serverConfig.packetCount,
            serverConfig.packetSize,
            serverConfig.packetInterval,
            ResultCode.ERROR.value,
            targetHost
        )

        // Holding the probeState monitor is required for the wait call in the polling loop; wait
        // releases it, letting the receiver and callback update probeState meanwhile.
        synchronized(probeState) {
            probeState.isFinished = false
            val callback = ProbeCallback(probeState, 11)
            // Slot 0 is the status the polling loop reads: 0 means nothing yet, a negative value
            // means failure, a positive value means a response arrived.
            probeState.timestamps            = LongArray(1)

            // The measuring thread is tagged for traffic statistics while the probe runs.
            val measurementThread = Thread.currentThread()
            var senderExecutor: ProbeSender?    = null
            var callbackScheduler: Future<*>?     = null

            // Stops the receiver, closes the socket if still open, cancels the scheduled callback
            // without interrupting it and shuts down the sender's executor; the finally block runs
            // it on every path.
            fun cleanup() {
                probeState.stop()
                probeState.socket?.let { if (!it.isClosed) it.close() }
                callbackScheduler?.cancel(false)
                senderExecutor?.executor?.shutdown()
            }

            try {
                calculator.tagThread(measurementThread)
                // A 2,000 ms receive timeout, so a blocked read on this socket returns within two
                // seconds.
                probeState.socket = DatagramSocket().also { it.soTimeout = 2_000 }

                // elapsedRealtime is monotonic, so the DNS time is unaffected by wall-clock
                // changes; a lookup taking 35 ms records dnsLookupTime = 35.
                val hostResolveStart = SystemClock.elapsedRealtime()
                val serverAddress    = InetAddress.getByName(targetHost)
                val hostResolveDuration = (SystemClock.elapsedRealtime() - hostResolveStart).toInt()

                probeResult.dnsLookupTime = hostResolveDuration
                probeResult.hostAddress          = serverAddress.hostAddress

                // The receiver is started before the sender, so it is listening when the first
                // packet goes out.
                probeState.startReceiver(serverConfig.packetCount, serverConfig.testDuration, serverConfig.packetSize, scheduler)

                // With testDuration 5,000 the loop gives up about 5 s after this point, give or
                // take one 20 ms wait.
                val deadlineTime      = SystemClock.elapsedRealtime() + serverConfig.testDuration
                val sender = ProbeSender(
                    probeState.socket,
                    serverAddress,
                    serverConfig.packetCount,
                    serverConfig.packetSize,
                    serverConfig.packetInterval,
                    serverConfig.sendTimeout,
                    serverConfig.useEcho,
                    serverConfig.packetFormat,
                    serverConfig.payloadLength,
                    serverConfig.payloadOffset,
                    callback,
                    scheduler
                )
                senderExecutor = sender
                callbackScheduler = sender.start()

                // Wait for the probe to complete, fail or time out.
                var stoppedEarly = false
                // The loop exits normally only when another thread sets isFinished; otherwise the
                // deadline or a negative status ends it with stoppedEarly set.
                while (!probeState.isFinished) {
                    val responseReceived   = probeState.timestamps[0] != 0L
                    val probeFailed      = probeState.timestamps[0] < 0L

                    if (SystemClock.elapsedRealtime() < deadlineTime && !probeFailed) {
                        (probeState as java.lang.Object).wait(20L)
                        continue
                    }
                    // -1 maps to ERROR and any other negative value to SEND_PACKET_ERROR; at the
                    // deadline a zero slot gives ERROR and a positive slot gives TIMEOUT.
                    probeResult.status = if (probeFailed) {
                        if (probeState.timestamps[0] == -1L) {
                            ResultCode.ERROR.value
                        } else {
                            ResultCode.SEND_PACKET_ERROR.value
                        }
                    } else if (!responseReceived) {
                        ResultCode.ERROR.value
                    } else {
                        ResultCode.TIMEOUT.value
                    }
                    stoppedEarly = true
                    break
                }

                // Bundle results are read only when the probe finished on its own.
                if (!stoppedEarly) {
                    // Copy probe bundle results into ProbeResult.
                    val resultBundle   = probeState.results
                    val finalCodeResult        = resultBundle.getInt("srtest_5", ResultCode.ERROR.value)
                    val responseTimeMillis = resultBundle.getLongArray("srtest_2")

                    // A missing array or a zero first entry means no usable measurement, so the
                    // status comes from the bundle's srtest_5 int, defaulting to ERROR.
                    if (responseTimeMillis != null && responseTimeMillis[0] != 0L) {
                        val lossFlags = resultBundle.getIntArray("srtest_3")
                        probeResult.addMeasurements(probeState.timestamps, responseTimeMillis, lossFlags)
                        probeResult.sentPackets = probeState.sentPackets

                        @Suppress("UNCHECKED_CAST")
                        val receivedPackets = resultBundle.getSerializable("srtest_6") as List<ByteArray>?
                        if (receivedPackets != null) {
                            probeResult.receivedPackets = receivedPackets
                        }

                        ResponseProbe.computeStatistics(
                            serverConfig,
                            responseTimeMillis,
                            probeState.timestamps,
                            lossFlags,
                            probeResult
                        )

                        // computeStatistics fills probeResult, and only a probeResult that then
                        // reports isComplete is marked COMPLETED.
                        probeResult.status = if (probeResult.isComplete) {
                            ResultCode.COMPLETED.value
                        } else {
                            ResultCode.ERROR.value
                        }
                    } else {
                        probeResult.status = finalCodeResult
                    }
                }

            } catch (e: Exception) {
                // DNS and socket failures get their own status codes; any other exception is
                // logged as ERROR but leaves probeResult.status as it was.
                var outcome = ResultCode.ERROR.value
                when (e) {
                    is UnknownHostException -> {
                        outcome = ResultCode.DNS_ERROR.value
                        probeResult.status = outcome
                    }
                    is SocketException -> {
                        outcome = ResultCode.SOCKET_OPEN_FAILURE.value
                        probeResult.status = outcome
                    }
                }
                serverResponseTestTask?.recordError(
                    e,
                    LogEntry(outcome, "THROUGHPUT_SERVER_RESPONSE_TEST_STATUS")
                )
            } finally {
                // Runs even after an exception, so the socket and executors are released and the
                // thread tag cleared.
                cleanup()
                calculator.clearThreadTag(measurementThread)
            }
        }

        // The host name and resolved address are joined into one server-address field.
        val probeSummary = ServerResponseResult(
            probeResult.meanLatency,
            probeResult.medianLatency,
            probeResult.minLatency,
            probeResult.maxLatency,
            probeResult.jitter,
            probeResult.packetLoss,
            probeResult.packetsSent,
            probeResult.packetsLost,
            probeResult.lostRatio,
            probeResult.packetsOutOfOrder,
            probeResult.outOfOrderRatio,
            JsonUtils.joinValues(probeResult.host, probeResult.hostAddress),
            probeResult.packetCount,
            probeResult.packetSize,
            probeResult.packetInterval,
            probeResult.status,
            probeResult.dnsLookupTime,
            probeResult.sentTimes,
            probeResult.receivedTimes,
            probeResult.latencies,
            probeResult.sentPackets,
            probeResult.receivedPackets
        )

        // testStartedEvent is this task, set as listener above, so the latch reaches zero here and
        // the await below returns at once.
        testStartedEvent?.apply {
            result = probeSummary
            recordEvent("STOP")
            (latch as CountDownLatch).countDown()
        }

        (latch as CountDownLatch).await()

        // The partial result goes out before finish; the final result is built again afterwards
        // and sent through onResult.
        listener?.onPartialResult(
            taskType,
            buildResult(
                result as ServerResponseResult?
                    ?: throw UninitializedPropertyAccessException("lateinit property throughputServerResponseTestResult has not been initialized"),
                getEventsJson()
            )
        )
        // finish runs between the two reports, so the final result's events include whatever
        // finish records.
        super.finish(taskId)
        (result as ServerResponseResult?
            ?: throw UninitializedPropertyAccessException("lateinit property throughputServerResponseTestResult has not been initialized")).toString()
        ReportSetup.report()

        val finalResult = buildResult(
            result as ServerResponseResult?
                ?: throw UninitializedPropertyAccessException("lateinit property throughputServerResponseTestResult has not been initialized"),
            getEventsJson()
        )
        listener?.onResult(taskType, finalResult)
    }

    // endregion

    // ─────────────────────────────────────────────────────────────────────────
    //  region runTest — traceroute branch (kind == 1)
    // ─────────────────────────────────────────────────────────────────────────

    override fun runTest(taskId: Long, dataEndpoint: String, reserved: Boolean) {
        if (kind == 0) {
            runServerResponseTest(taskId, dataEndpoint, reserved)
            return
        }

        super.runTest(taskId, dataEndpoint, reserved)

        // When init returns false no target is chosen, and the empty result array is still
        // reported below.
        val initSuccess = (contextOrLibrary as Traceroute).init(false)
        val timeoutScheduler = locationOrTimer as Timer

        if (initSuccess) {
            val sharedJobDataRepository = factoryOrRepository                  as SharedJobData
            // A stored host and IP, both non-blank, are used directly and flagged so the library
            // skips its own DNS lookup.
            val tracerouteHost  = sharedJobDataRepository.getTracerouteHost(this.taskId)
            val tracerouteIp       = sharedJobDataRepository.getTracerouteIp(this.taskId)

            val resolvedHostData: ResolvedHost = if (!tracerouteHost.isNullOrBlank() && !tracerouteIp.isNullOrBlank()) {
                ResolvedHost(tracerouteHost, tracerouteIp, true)
            } else {
                val hosts = getTaskConfig().testConfig.tracerouteConfig.hosts
                // With no configured hosts the host is empty and no traceroute is started.
                val randomHost = if (hosts.isEmpty()) "" else hosts.random()
                val ipAddress = if (randomHost.isBlank()) ""
                else try {
                    // A lookup failure leaves the IP blank while the host is still used.
                    InetAddress.getByName(randomHost).hostAddress ?: ""
                } catch (e: SecurityException) {
                    describe()
                    ""
                } catch (e: UnknownHostException) {
                    describe()
                    ""
                }
                ResolvedHost(randomHost, ipAddress, false)
            }

            if (resolvedHostData.host.isNotEmpty()) {
                val hostConfig = getTaskConfig().testConfig.tracerouteConfig
                val maxProbeCount = hostConfig.maxProbeCount
                val maxHopCount = hostConfig.maxHopCount
                val operationTimeout = hostConfig.operationTimeout
                val responseTimeout = hostConfig.responseTimeout
                // Worst case for every hop and probe plus one second; 3 probes × 30 hops × 1,000
                // ms gives 91,000 ms.
                val totalTimeout = maxProbeCount * maxHopCount * responseTimeout + 1_000L
                // The TimeoutTask is scheduled to run once after totalTimeout ms on the Timer's
                // own thread.
                timeoutScheduler.schedule(TimeoutTask(totalTimeout, this), totalTimeout)

                val tracerouteAdapter = configOrCallback as TypedAdapter
                val tracerouteLibrary   = contextOrLibrary as Traceroute
                val host = resolvedHostData.host
                val ipAddress    = resolvedHostData.ipAddress
                val shouldSkipDnsLookup  = resolvedHostData.shouldSkipDnsLookup
                tracerouteLibrary.start(tracerouteAdapter, host, ipAddress, shouldSkipDnsLookup, maxProbeCount, maxHopCount, operationTimeout, responseTimeout)
            }
        }

        // The timer is cancelled and purged after finish, so the watchdog can fire only while the
        // code above is still running.
        super.finish(taskId)
        timeoutScheduler.cancel()
        timeoutScheduler.purge()

        val resultList = result as   JSONArray
        val eventList = getEventsJson()
        // test and latch are read as strings for the attempt id and config; either stays null if
        // nothing assigned it.
        val testAttemptId = test as              String?
        val testConfigDto = latch as  String?
        val resultId = getResultId()
        val currentTaskId = this.taskId
        val endpoint = this.dataEndpoint
        val currentTimestamp = System.currentTimeMillis()
        val eventsArray = JSONArray(eventList)
        val name = taskName
        val traceRouteResult = TracerouteResult(
            resultId,
            currentTaskId,
            name,
            taskType,
            endpoint,
            currentTimestamp,
            resultList,
            eventsArray,
            testAttemptId,
            testConfigDto
        )

        // Traceroute reports only a final result, with no partial result first.
        listener?.onResult(taskType, traceRouteResult)
    }

    // endregion

    override fun onStop(taskId: Long) {
        // For traceroute, a STOP event is recorded and the library stopped before the base stop
        // handling runs.
        if (kind == 0) {
            super.onStop(taskId)
        } else {
            emitInfo("STOP", "Test interrupted before completion")
            (contextOrLibrary as Traceroute).stop()
            super.onStop(taskId)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  region buildResult
    // ─────────────────────────────────────────────────────────────────────────

    fun buildResult(result: ServerResponseResult, events: String): SpeedTestResult {
        // Called from each of the three buildResult calls in runServerResponseTest, plus once more
        // there after finish.
        ReportSetup.report()

        val validationTypeCode    = getServerConfig().validationTypeCode
        val validationType = ValidationType.fromCode(validationTypeCode)
        val sequenceLossFlags         = mutableListOf<Int>()

        // ── Per-packet payload validation ─────────────────────────────────────

        val sentPackets     = result.sentPackets
        val receivedPackets = result.receivedPackets

        // Each sent packet is matched to the first received packet with the same byte 0: no match
        // gives -1, a match whose byte 25 is not 2 gives -2, otherwise bytes 26–31 of both go to
        // the validator for 1 or 0.
        if (sentPackets != null && receivedPackets != null) {
            for (sentPacket in sentPackets) {
                sequenceLossFlags += when (
                    val matched = receivedPackets.firstOrNull { it[0] == sentPacket[0] }
                ) {
                    null -> -1
                    else -> when {
                        matched[25].toInt() != 2 -> -2
                        else -> {
                            val validatorResponse = matched.copyOfRange(26, 32)
                            val validatorRequest  = sentPacket.copyOfRange(26, 32)
                            if ((validatorOrReporter as PacketValidator).validate(
                                    validatorRequest,
                                    validatorResponse,
                                    validationType))
                                1
                            else 0
                        }
                    }
                }
            }
        }

        // Three sent packets scored 1, -1 and -2 yield "[1, -1, -2]"; no scores yields null.
        val sequenceLossString = if (sequenceLossFlags.isNotEmpty())
            sequenceLossFlags.toIntArray().contentToString()
        else null

        // ── Build SpeedTestResult ─────────────────────────────────────────────

        val serverConfig        = getServerConfig()
        val packetFormat    = serverConfig.packetFormat
        // Format and validation list are reported only when packetFormat is 2; for any other
        // format both are null.
        val reportedPacketFormat = if (packetFormat == 2) serverConfig.packetFormat else null
        val validationResults = if  (packetFormat == 2) sequenceLossString else null

        // A connection change seen during the task overrides whatever status the probe produced.
        val effectiveResultCode = if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else result.status

        return SpeedTestResult(
            getResultId(),
            taskId,
            taskName,
            System.currentTimeMillis(),
            dataEndpoint,
            taskType,
            result.meanLatency,
            result.medianLatency,
            result.minLatency,
            result.maxLatency,
            result.jitter,
            result.packetLoss,
            result.packetsSent,
            result.packetsLost,
            result.lostRatio,
            result.packetsOutOfOrder,
            result.outOfOrderRatio,
            result.serverAddresses,
            result.packetCount,
            result.packetSize,
            result.packetInterval,
            effectiveResultCode,
            result.dnsLookupTime,
            result.sentTimes,
            result.receivedTimes,
            result.latencies,
            events,
            reportedPacketFormat,
            validationResults
        )
    }

    /**
     * Prefix built from task name and id.
     */
    fun describe(): String = "[$taskName:$taskId]"

    /**
     * Valid only after runServerResponseTest has stored the config; before that it throws.
     */
    fun getServerConfig(): ServerResponseTestConfig =
        configOrCallback as ServerResponseTestConfig?
            ?: throw UninitializedPropertyAccessException("lateinit property serverResponseTestConfig has not been initialized")

    /**
     * Replaces an IP that is site-local, any-local, link-local or loopback with "x.x.x.x",
     * modifying the JSON in place; a missing IP or "*" is left alone, and lookup or security
     * failures are reported to CrashReporter with the JSON unchanged.
     */
    fun maskIp(json: JSONObject) {

        val ip = JsonUtils.getStringOrNull(json, "ip")
        if (ip == null || ip == "*") return

        try {
            val address = InetAddress.getByName(ip)
            val isPrivateOrLoopback = when (address) {
                is Inet4Address,
                is Inet6Address -> address.isSiteLocalAddress
                        || address.isAnyLocalAddress
                        || address.isLinkLocalAddress
                        || address.isLoopbackAddress
                else -> false
            }
            if (isPrivateOrLoopback) {
                json.put("ip", "x.x.x.x")
            }
        } catch (e: UnknownHostException) {
            CrashReporter.report(e)
        } catch (e: SecurityException) {
            CrashReporter.report(e)
        }
    }

    // endregion

    fun emitInfo(event: String, message: String) {

        // Records the event with the message logged at INFO level.
        recordEvent(event, LogEntry(message, "INFO"))
    }
}
