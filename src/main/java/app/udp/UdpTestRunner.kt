/*
 * Runs one UDP echo measurement from start to finish. It sizes the timing arrays, opens and
 * connects a datagram channel, and starts a receiver thread and a sender thread. It then blocks
 * until both threads report back through UdpTestListener. After that it closes the channel and
 * turns the collected timings and payloads into a result record on the session target. `running`
 * rejects re-entry and gates cleanup, and `session` and `log` must be set before runTest is
 * called. The worker threads' batch callbacks replace the arrays and payload lists, and the runner
 * reads them after the latch wait.
 */
package app.udp

import app.adapter.TypedAdapter
import app.concurrent.TaskRunnable
import app.logging.LogEntry
import app.measurement.TcpTestState
import app.measurement.TestEventRecorder
import app.measurement.UdpTestState
import app.results.TcpTestRecord
import app.results.UdpTestRecord
import app.time.TimeProvider
import app.validation.ValidationType
import android.os.SystemClock
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

class UdpTestRunner(
    val config: UdpTestConfig,
    val clock: TimeProvider,
    val threadRegistry: io.sentry.internal.debugmeta.c_2,
    val threadFactory: ThreadFactory,
    var host: String?,
    val verifyResponses: Boolean
) {
    /**
     * Starts at zero so that nothing blocks before a run; each run replaces it with a count of 2.
     */
    var payloadsLatch = CountDownLatch(0)
    var channel: DatagramChannel? = null
    /**
     * This stays empty when socket setup or name resolution fails.
     */
    var resolvedAddress = ""
    var startTimeNanos: Long = 0
    /**
     * In both arrays, -1 marks a slot with no timestamp; each run resizes them from the config.
     */
    var sendTimes = LongArray(0)
    var receiveTimes = LongArray(0)
    var sentPayloads = ArrayList<PayloadRecord>()
    var receivedPayloads = ArrayList<PayloadRecord>()
    val running: AtomicBoolean = AtomicBoolean(false)

    lateinit var session: TypedAdapter
    lateinit var log: TestEventRecorder
    /**
     * This callback is optional, but when set it is cast to UdpResultCallback for the receiver, so
     * it must implement that type.
     */
    var resultLog: TestEventRecorder? = null

    fun runTest() {
        // A second call made while a run is in progress returns at once without doing anything.
        if (running.getAndSet(true)) {
            return
        }
        // Initialize data structures
        val totalPackets = config.packetCount * config.responsesPerPacket
        sendTimes = LongArray(config.packetCount)
        receiveTimes = LongArray(totalPackets)
        sentPayloads = ArrayList(config.packetCount)
        receivedPayloads = ArrayList(totalPackets)
        // Result counts later skip -1 entries, so every slot must start at -1.
        Arrays.fill(sendTimes, -1L)
        Arrays.fill(receiveTimes, -1L)

        // Countdown for 2 completion signals: one from receiver, one from sender
        payloadsLatch = CountDownLatch(2)

        val currentThread = Thread.currentThread()
        // The thread tag is cleared in cleanup, which only runs while `running` is still true.
        threadRegistry.tagThread(currentThread)

        // Initialize channel and resolve hostname
        var resolveResult = ""
        try {
            channel = DatagramChannel.open()
            val localAddr = InetSocketAddress(config.localPort)
            val socket = channel!!.socket()
            // Sets a 512 KiB receive buffer before binding.
            socket.receiveBufferSize = 512 * 1024
            socket.soTimeout
            socket.bind(localAddr)

            val remoteAddr = InetAddress.getByName(config.serverHost)
            // A host supplied by the caller replaces the resolved IP in the report; a null or
            // blank host falls back to the numeric address.
            resolveResult = host.orEmpty()
            if (resolveResult.isBlank()) {
                resolveResult = remoteAddr.hostAddress
            }
            channel!!.connect(InetSocketAddress(remoteAddr, config.serverPort))
        } catch (e: IOException) {
            log.recordError(e, null)
            resolveResult = ""
        }
        resolvedAddress = resolveResult

        // Start send/receive sessions if channel is valid
        if (channel?.socket()?.inetAddress != null) {
            // Random bytes handed to the sender
            val authToken = ByteArray(4)
            SecureRandom().nextBytes(authToken)
            // The same start time goes to both the receive runnable and the send task, so their
            // timestamps share one reference point.
            startTimeNanos = SystemClock.elapsedRealtimeNanos()

            log.recordEvent("START", null)

            // Create receive task; the receiver type picks the implementation
            val receiveListener = UdpTestListener(this, kind = 0)
            // Passes resultLog on, cast to the callback type the receivers take, or null when it
            // is unset.
            val resultCallback = resultLog as UdpResultCallback?
            val receiveTask: UdpReceiver = when (config.receiverType) {
                // Receiver types 1 and 2 pick dedicated implementations. Any other value uses the
                // default receiver, which is given the whole receive slot range, from 0 to
                // responsesPerPacket * packetCount.
                1 -> TypeOneUdpReceiver(config, channel!!, receiveListener, resultCallback, clock, verifyResponses)
                2 -> TypeTwoUdpReceiver(config, channel!!, receiveListener, resultCallback, clock, verifyResponses)
                else -> DefaultUdpReceiver(config, channel!!, receiveListener, resultCallback, clock, verifyResponses).also {
                    it.startIndex = 0
                    it.endIndex = config.responsesPerPacket * config.packetCount
                }
            }

            val receiveRunnable = TaskRunnable(1, startTimeNanos, receiveTask)
            threadFactory.newThread(receiveRunnable).start()

            // Create send task
            val sendTask = SendTaskExecutor(
                this,
                channel!!, authToken, startTimeNanos
            )
            threadFactory.newThread(sendTask).start()

            // Wait for both tasks to signal completion
            try {
                // If interrupted, the wait restores the thread's interrupt flag and goes on to
                // cleanup with whatever data has arrived.
                payloadsLatch.await()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        } else {
            // Without a connected address no worker starts, and the result is still built from the
            // -1 arrays and empty lists.
            log.recordEvent("INVALID_DATAGRAM_CHANNEL", null)
        }

        // Cleanup: close channel and socket
        if (running.getAndSet(false)) {
            threadRegistry.clearThreadTag(Thread.currentThread())
            channel?.let { ch ->
                if (ch.isOpen) {
                    // The event is logged only if the channel is still open before closing it.
                    log.recordEvent("SOCKET_CLOSED", null)
                }
                try {
                    ch.close()
                    // Close errors are ignored so that the result is still built.
                    ch.socket().close()
                } catch (_: IOException) {
                }
            }
        }

        log.recordEvent("STOP", null)

        Collections.emptyList<Any>()
        Collections.emptyList<Any>()

        // Build result object
        val result = UdpTestResult()
        result.testName = config.testName
        result.packetCount = config.packetCount
        result.packetSize = config.packetSize
        result.packetInterval = config.packetInterval
        result.responsesPerPacket = config.responsesPerPacket.toFloat()
        result.resolvedAddress = resolvedAddress
        result.serverHost = config.serverHost
        result.sendTimes = sendTimes
        result.receiveTimes = receiveTimes
        // The lists are copied before being wrapped, so a later reassignment of the runner's lists
        // does not change the result.
        result.packetPayloadsSent = Collections.unmodifiableList(ArrayList(sentPayloads))
        result.packetPayloadsReceived = Collections.unmodifiableList(ArrayList(receivedPayloads))

        // Send result
        when (session.kind) {
            // Session kind 5 stores a TcpTestRecord; every other kind is treated as UDP.
            5 -> {
                val tcpState = session.target as TcpTestState
                val validationStates = tcpState.payloadValidationStates
                val validationMode = tcpState.udpConfigItem.validationMode
                // Payload validation runs only when the validation mode is 2; otherwise the states
                // list is left unchanged.
                if (validationMode != null && validationMode == 2) {
                    val payloadsSent = result.packetPayloadsSent
                    val payloadsReceived = result.packetPayloadsReceived
                    val validationType = ValidationType.fromCode(tcpState.udpConfigItem.validationAlgorithm)
                    validationType.name
                    for (sent in payloadsSent) {
                        // Only the first received record with the same packet index is compared;
                        // later duplicates are ignored.
                        val received = payloadsReceived.firstOrNull { it.packetIndex == sent.packetIndex }
                        // -1: no response, -2: unexpected response status, else 1 or 0 for a matching payload
                        val state = if (received != null) {
                            // A response status of 2 is the only accepted one, so a mismatching
                            // payload gives 0 only after this check passes.
                            if (received.status != 2) {
                                -2
                            } else if (tcpState.payloadValidator.matches(sent.first6bytes, received.first6bytes, validationType)) {
                                1
                            } else {
                                0
                            }
                        } else {
                            -1
                        }
                        validationStates.add(state)
                    }
                }
                // For example, states 1, -1 and 0 become "[1, -1, 0]"; an empty list gives null.
                val payloadStates = if (validationStates.isNotEmpty()) Arrays.toString(validationStates.toIntArray()) else null

                tcpState.result = TcpTestRecord(
                    tcpState.resultId(),
                    tcpState.taskId,
                    tcpState.taskName,
                    tcpState.jobName,
                    tcpState.dataEndpoint,
                    System.currentTimeMillis(),
                    result.packetCount,
                    result.packetSize,
                    result.packetInterval,
                    result.responsesPerPacket,
                    null,
                    result.resolvedAddress,
                    result.serverHost,
                    Arrays.toString(result.sendTimes),
                    Arrays.toString(result.receiveTimes),
                    null,
                    tcpState.isScheduled,
                    tcpState.networkName(),
                    result.testName!!,
                    payloadStates,
                    tcpState.udpConfigItem.validationMode
                )
                // The endpoint repository gets the server host and the resolved address, which may
                // be empty after a failed setup.
                tcpState.endpointRepository.updateHost(result.serverHost, tcpState.taskId)
                tcpState.endpointRepository.updateIpAddress(result.resolvedAddress, tcpState.taskId)
            }
            else -> {
                val udpState = session.target as UdpTestState

                // Validate each sent payload against its response
                val payloadsSent = udpState.payloadsSent
                val payloadsReceived = udpState.payloadsReceived
                val responseAges = udpState.responseAgesInNanosMapping

                val rawResponses = udpState.rawResponses
                // The list is cleared first so that it holds exactly one entry per expected packet
                // from this run.
                rawResponses.clear()
                val totalExpected = udpState.udpConfigItem.packetCount
                val resultsList = udpState.responseStates
                val payloadStatesList = udpState.payloadStates

                // The loop runs over the packet count in the session's config item, not the
                // runner's config.
                for (idx in 0 until totalExpected) {
                    val sendRecord = payloadsSent[idx]
                    val recvRecord = payloadsReceived[idx]

                    // A missing send or receive record marks the packet -1 in all three lists.
                    if (sendRecord == null || recvRecord == null) {
                        payloadStatesList.add(-1)
                        resultsList.add(-1)
                        rawResponses.add("-1")
                    } else {
                        val sendBytes = sendRecord.securityToken
                        val recvBytes = recvRecord.securityToken
                        // Security tokens are compared with a null validation type, unlike the TCP
                        // branch.
                        val payloadCorrect = udpState.payloadValidator.matches(sendBytes, recvBytes, null)

                        // A valid server response is 8 bytes long and not all zero
                        val responseBytes = recvRecord.serverVerificationResponseBytes
                        // For example, eight zero bytes or a 7-byte response both give false.
                        val hasNonZero = responseBytes.size == 8 && responseBytes.any { i -> i != 0.toByte() }

                        if (payloadCorrect && hasNonZero) {
                            // A response counts as verified only when the tokens match and the
                            // response is valid.
                            udpState.verifiedResponseCount++
                        }

                        resultsList.add(if (hasNonZero) 1 else 0)
                        payloadStatesList.add(if (payloadCorrect) 1 else 0)
                        // Each byte becomes two lowercase hex digits, so 0x0a followed by 0xff
                        // gives "0aff".
                        rawResponses.add(recvRecord.serverVerificationResponseBytes.joinToString("") { "%02x".format(it) })
                    }
                }

                udpState.addCustomEvent("RESPONSE_STATES", arrayOf(LogEntry(resultsList.toString(), "CUSTOM")))
                udpState.addCustomEvent("PAYLOAD_STATES", arrayOf(LogEntry(payloadStatesList.toString(), "CUSTOM")))

                // Nanosecond ages are cut down to milliseconds, so 1_500_000 ns becomes 1. A
                // packet without an age gives -1.
                val receiveAgesList = (0 until udpState.udpConfigItem.packetCount).map { idx ->
                    val nanos = responseAges[idx]
                    if (nanos != null) TimeUnit.NANOSECONDS.toMillis(nanos) else -1L
                }
                // When every age is -1, no RESPONSE_AGES event is added.
                val validAges = if (receiveAgesList.isEmpty() || receiveAgesList.all { it == -1L }) null else receiveAgesList
                if (validAges != null) {
                    udpState.addCustomEvent("RESPONSE_AGES", arrayOf(LogEntry(validAges.toString(), "CUSTOM")))
                }

                // Build test result
                udpState.result = UdpTestRecord(
                    udpState.resultId(),
                    udpState.taskId,
                    udpState.taskName,
                    udpState.jobName,
                    udpState.dataEndpoint,
                    System.currentTimeMillis(),
                    result.testName!!,
                    result.sendTimes?.count { t -> t != -1L },
                    result.receiveTimes?.count { t -> t != -1L },
                    udpState.verifiedResponseCount,
                    udpState.networkName(),
                    udpState.serverVerificationResponse.takeIf { age -> age != 0L },
                    result.sendTimes?.let { times -> Arrays.toString(times) },
                    result.receiveTimes?.let { times ->
                        if (times.isEmpty() || times.any { t -> t != -1L }) Arrays.toString(times) else null
                    },
                    payloadStatesList.count { state -> state == 1 } == udpState.udpConfigItem.packetCount,
                    resultsList.count { state -> state == 1 } > 0,
                    responseAges.values.filterNotNull().let { list ->
                        if (list.isEmpty()) null else TimeUnit.NANOSECONDS.toMillis(
                            list.sum() / list.size
                        )
                    },
                    rawResponses.takeIf { list -> list.any { s -> s.isNotEmpty() && s != "-1" } }?.let { list ->
                        JSONArray(list).toString()
                    }
                )
                // The stored record counts send and receive slots that are not -1. It reports
                // payloads as correct only when every expected packet's state is 1, and the
                // response flag is set when any response state is 1. The mean age sums the
                // non-null nanosecond ages, divides by their number and converts to milliseconds.
                // Raw responses become a JSON array only when at least one entry is a real hex
                // string.
                udpState.endpointRepository.updateHost(result.serverHost, udpState.taskId)
                udpState.endpointRepository.updateIpAddress(result.resolvedAddress, udpState.taskId)
            }
        }
    }
}
