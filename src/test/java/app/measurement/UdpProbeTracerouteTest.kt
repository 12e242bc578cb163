/*
 * Runs the UDP, UDP packet-loss, server-response, traceroute and ICMP throughput jobs through
 * runJob. Each runs against either a UdpResponder or a bound socket that never answers. Configs
 * are derived from MeasurementConfigMapper.DEFAULT. The job's result and event log are checked,
 * and the locator's job result saver is read for the hosts and addresses saved under the job id.
 * ProbeSender.port is set on the class itself before each probe run, which points the probe at the
 * responder or at the silent socket.
 */
package app.measurement

import support.runJob
import android.location.Location
import app.job.JobType
import app.locator.ServiceLocatorImpl
import app.results.TcpTestRecord
import app.results.UdpTestRecord
import app.udp.UdpTestConfig
import measurement.LatencyServer
import measurement.MeasurementConfig
import measurement.RoutingConfig
import measurement.ServerResponseTestConfig
import measurement.UdpConfig
import measurement.UdpVerificationConfig
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import probe.ProbeSender
import probe.ResultCode
import registry.MeasurementConfigMapper
import results.IcmpJobResult
import results.SpeedTestResult
import results.TracerouteResult
import stubs.UdpResponder
import java.net.DatagramSocket
import java.net.InetAddress

// The UDP tests, the server-response probe and the traceroute, built by JobFactory and run against stubs/UdpResponder.
@RunWith(RobolectricTestRunner::class)
class UdpProbeTracerouteTest {
    private val responder = UdpResponder(0, 0)
    /**
     * Bound on loopback but never read or answered, so every packet sent to its port goes
     * unanswered and the jobs hit their timeouts.
     */
    private val silent = DatagramSocket(0, InetAddress.getLoopbackAddress())
    private val locator = ServiceLocatorImpl.init(RuntimeEnvironment.getApplication())

    @After
    fun close() {
        responder.close()
        silent.close()
        stopKoin() // the next test's Application starts Koin again
    }

    /**
     * Pairs the job, cast to BaseNetworkTask for its event log, with its result; id 7 is where
     * saved values are read back.
     */
    private fun run(type: JobType, config: MeasurementConfig, id: Long = 7L) =
        runJob(type, config, id, "manual-sdk-job").let { (job, result) -> job as BaseNetworkTask to result }

    /**
     * Both configs target the same host and port. The plain UDP test expects two responses per
     * packet, so its three sends give six receive times.
     */
    private fun udp(port: Int, host: String = "127.0.0.1") = MeasurementConfigMapper.DEFAULT.copy(
        udpConfig = UdpConfig(listOf(UdpTestConfig("udp", host, port, 3, 32, 10L, responsesPerPacket = 2, timeoutMs = 500L, validationMode = 2))),
        udpVerificationConfig = UdpVerificationConfig(listOf(UdpTestConfig("verify", host, port, 3, 32, 10L, timeoutMs = 500L)))
    )

    /**
     * Only the server list, host and duration vary; the fixed values make the runs below send five
     * packets.
     */
    private fun probe(servers: List<LatencyServer>, host: String, duration: Long) = MeasurementConfigMapper.DEFAULT.copy(
        serverResponseTestConfig = ServerResponseTestConfig(servers, host, 5, 40, 10L, duration, 0L, false, 2, 6, 26, 0)
    )

    @Test
    fun udpTestsReportTheCountsTimesAndRepliesOfTheirPackets() {
        // Wall time in nanoseconds, the unit of the server times parsed from rawResponses.
        val before = System.currentTimeMillis() * 1_000_000L
        val plain = run(JobType.UDP, udp(responder.udpPort(), "localhost")).second as TcpTestRecord
        assertEquals("127.0.0.1", plain.resolvedAddress)
        assertEquals(3, plain.sendTimes.split(',').size)
        assertEquals(6, plain.receiveTimes.split(',').size)
        // The message shows the receive times if any is -1, the value a missing reply gets.
        assertTrue(plain.receiveTimes, !plain.receiveTimes.contains("-1"))
        assertEquals("[1, 1, 1]", plain.payloadStates)
        assertEquals("localhost", locator.jobResultSaver().getTracerouteHost(7L))

        val verified = run(JobType.UDP_PACKET_LOSS, udp(responder.udpPort())).second as UdpTestRecord
        val after = System.currentTimeMillis() * 1_000_000L
        assertEquals(3, verified.packetsSent)
        assertEquals(3, verified.packetsReceived)
        assertEquals(3, verified.verifiedResponses)
        assertTrue(verified.allPayloadsCorrect && verified.anyResponseVerified)
        // rawResponses is a JSON array of hex strings, each parsed as an unsigned 64-bit time.
        val serverTimes = JSONArray(verified.rawResponses).let { raw -> (0 until raw.length()).map { java.lang.Long.parseUnsignedLong(raw.getString(it), 16) } }
        assertEquals(3, serverTimes.size)
        assertTrue(serverTimes.all { it in before..after })
        assertEquals(serverTimes.last(), verified.serverVerificationResponse)
        // The mean response age, in ms, must fit within the elapsed wall time.
        assertTrue(verified.meanResponseAgeMs!! in 0L..(after - before) / 1_000_000L)
    }

    @Test
    fun serverResponseProbeUsesTheNearestServerAndMeasuresItsReplies() {
        ProbeSender.port = responder.probePort()
        locator.locationRepository().lastLocation = Location("test").apply { latitude = 48.85; longitude = 2.35 }
        val servers = listOf(LatencyServer(-33.9, 151.2, "localhost"), LatencyServer(48.8, 2.3, "127.0.0.1"))
        val result = run(JobType.THROUGHPUT_SERVER_RESPONSE, probe(servers, "localhost", 3_000L)).second as SpeedTestResult
        assertEquals(ResultCode.COMPLETED.value, result.resultStatus)
        assertEquals("[\"127.0.0.1\",\"127.0.0.1\"]", result.serverAddresses)
        assertEquals(0L, result.dnsLookupTime) // Robolectric's SystemClock stands still
        assertEquals(5, result.packetsSent)
        assertEquals(0, result.packetsLost)
        assertEquals(0.0, result.packetLoss!!, 0.0)
        assertEquals(0, result.packetsOutOfOrder)
        val perPacket = JSONArray(result.latencies).let { a -> (0 until a.length()).map { a.getDouble(it) } }
        assertEquals(5, perPacket.size)
        assertEquals(perPacket.min(), result.minLatency!!, 0.0)
        assertEquals(perPacket.max(), result.maxLatency!!, 0.0)
        // Latency is the mean of the per-packet values within 1e-9, while min and max must match
        // exactly.
        assertEquals(perPacket.average(), result.latency!!, 1e-9)
        assertTrue(result.medianLatency!! in perPacket.min()..perPacket.max() && result.jitter!! >= 0.0)
        assertEquals(2, result.packetFormat)
        assertEquals("[1, 1, 1, 1, 1]", result.validationResults)
    }

    @Test
    fun tracerouteFollowsTheSavedHostAndMasksPrivateHops() {
        // The traceroute config gets an empty list, and the target is taken from the host and IP
        // saved under id 9, the id passed to run.
        locator.jobResultSaver().updateHost("localhost", 9L)
        locator.jobResultSaver().updateIpAddress("127.0.0.1", 9L)
        val config = MeasurementConfigMapper.DEFAULT.copy(traceRouteConfig = RoutingConfig(emptyList(), 3, 1, 1_000L, 1_000L))
        val result = run(JobType.TRACEROUTE, config, 9L).second as TracerouteResult
        assertEquals("localhost", result.endpoint)
        assertEquals("127.0.0.1", result.ipAddress)
        // Loopback is reached in one hop, and that hop's private address is reported as x.x.x.x.
        assertEquals(1, result.hops.length())
        val hop = result.hops.getJSONObject(0)
        assertEquals(1, hop.getInt("hop"))
        assertEquals("x.x.x.x", hop.getString("ip"))
        assertTrue(hop.getJSONArray("rtts").getDouble(0) >= 0.0)
    }

    @Test
    fun icmpThroughputPingsTheConfiguredServerAsTheTracerouteDoes() {
        val icmp = MeasurementConfigMapper.DEFAULT.icmpTestConfig.copy(testServers = listOf("localhost"), testCount = 2, testSizeBytes = 24, testTimeoutMs = 3_000L)
        // Called without an id or name, so runJob's defaults apply.
        val result = runJob(JobType.THROUGHPUT_ICMP, MeasurementConfigMapper.DEFAULT.copy(icmpTestConfig = icmp)).second as IcmpJobResult
        assertEquals(ResultCode.COMPLETED.value, result.resultCode)
        assertTrue(result.rtt > 0.0 && result.rtt < 1_000.0)
    }

    @Test
    fun silentPortsEndWithTheTimeoutResult() {
        val (plainJob, plainResult) = run(JobType.UDP, udp(silent.localPort))
        val plain = plainResult as TcpTestRecord
        // Three packets times two expected responses give six -1 entries when nothing replies.
        assertEquals("[-1, -1, -1, -1, -1, -1]", plain.receiveTimes)
        assertEquals("[-1, -1, -1]", plain.payloadStates)
        assertTrue(plainJob.getEventsJson().contains("TIMEOUT_REACHED"))

        val (verifyJob, verifyResult) = run(JobType.UDP_PACKET_LOSS, udp(silent.localPort))
        val verified = verifyResult as UdpTestRecord
        assertEquals(3, verified.packetsSent)
        assertEquals(0, verified.packetsReceived)
        // With no replies, rawResponses is null rather than an empty array.
        assertNull(verified.rawResponses)
        assertTrue(verifyJob.getEventsJson().contains("TIMEOUT_REACHED"))

        ProbeSender.port = silent.localPort
        // Even with an empty server list, the timed-out result still lists two addresses, but with
        // no latency.
        val probe = run(JobType.THROUGHPUT_SERVER_RESPONSE, probe(emptyList(), "127.0.0.1", 500L)).second as SpeedTestResult
        assertEquals(ResultCode.TIMEOUT.value, probe.resultStatus)
        assertEquals("[\"127.0.0.1\",\"127.0.0.1\"]", probe.serverAddresses)
        assertNull(probe.latency)
    }
}
