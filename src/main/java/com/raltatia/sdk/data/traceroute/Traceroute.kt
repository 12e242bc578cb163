/*
 * Drives the system ping binary. init finds an executable one; start sends single-echo pings with
 * TTL 1, 2 and upward, reporting one JSON hop per TTL; ping measures ordinary echo round trips.
 * Output is parsed as text with REPLY and FROM. stop may come from another thread: it sets the
 * volatile flag and destroys the running ping so the loops end.
 */
package com.raltatia.sdk.data.traceroute

import java.io.File
import java.io.IOException
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject

// Traceroute through the system ping: ICMP echoes with a growing TTL, one JSON object per hop
// ({"hop", "ip" ("*" when no hop answered), "rtts" in ms, -1 for a lost probe}).
class Traceroute {
    @Volatile private var process: Process? = null
    @Volatile private var stopped = false
    private var ping: String? = null

    /**
     * Picks the first executable path in PING_PATHS; false means start will only report an error.
     */
    fun init(verbose: Boolean): Boolean {
        ping = PING_PATHS.firstOrNull { File(it).canExecute() }
        return ping != null
    }

    fun start(
        listener: TracerouteListener, host: String, ipAddress: String, skipDnsLookup: Boolean,
        maxProbeCount: Int, maxHopCount: Int, operationTimeout: Long, responseTimeout: Long
    ) {
        val ping = ping ?: return listener.onError("Traceroute is not initialised")
        // Reset so that a stop from an earlier run does not end this one.
        stopped = false
        listener.onStart("Traceroute to $host")
        listener.onEndpoint(host)
        // A lookup failure reports the error and finishes without any hop.
        val target = if (skipDnsLookup && ipAddress.isNotBlank()) ipAddress else try {
            InetAddress.getByName(host).hostAddress ?: ""
        } catch (e: Exception) {
            listener.onError("Cannot resolve $host: $e")
            return listener.onFinish("Traceroute to $host failed")
        }
        listener.onEndpointResolved(target)
        // The -W wait is in whole seconds, rounded up with a floor of one, so 1500 ms gives 2 and
        // 200 ms gives 1.
        val waitSeconds = maxOf(1L, (responseTimeout + 999) / 1000).toString()
        for (ttl in 1..maxHopCount) {
            var hopIp: String? = null
            var reached = false
            val rtts = JSONArray()
            for (probe in 1..maxProbeCount) {
                if (stopped) break
                val started = System.nanoTime()
                // A ping that cannot be started ends this hop's probes.
                val output = run(listOf(ping, "-n", "-c", "1", "-t", ttl.toString(), "-W", waitSeconds, target)) ?: break
                val wallMs = (System.nanoTime() - started) / 1_000_000.0
                val reply = REPLY.find(output)
                val from = FROM.find(output)
                when {
                    // An echo reply comes from the target itself, so its time= value is the RTT
                    // and the route is done.
                    reply != null -> {
                        hopIp = reply.groupValues[1]
                        reached = true
                        rtts.put(reply.groupValues[2].toDouble())
                    }
                    from != null -> {
                        // Router reports carry no time= value, so the RTT recorded is the wall
                        // time of the whole ping run.
                        hopIp = from.groupValues[1]
                        // An unreachable report, unlike "Time to live exceeded", ends the route.
                        reached = reached || output.contains("Unreachable")
                        rtts.put(wallMs)
                    }
                    else -> rtts.put(-1)
                }
            }
            if (stopped) break
            // For example, {"hop":3,"ip":"*","rtts":[-1,-1,-1]} when none of three probes got an
            // answer.
            listener.onResult(JSONObject().put("hop", ttl).put("ip", hopIp ?: "*").put("rtts", rtts).toString())
            listener.onProgress("Hop $ttl of $maxHopCount: ${hopIp ?: "*"}")
            if (reached) break
        }
        listener.onFinish(if (stopped) "Traceroute to $host stopped" else "Traceroute to $host finished")
    }

    // The round trips (ms) of count echoes of size bytes to host that reply within timeoutMs in all; null without ping.
    fun ping(host: String, count: Int, size: Int, timeoutMs: Long, arguments: String): List<Double>? {
        val ping = ping ?: return null
        // The -w deadline is rounded up to whole seconds in the same way.
        val deadline = maxOf(1L, (timeoutMs + 999) / 1000).toString()
        val extra = arguments.split(' ').filter { it.isNotBlank() }
        val output = run(listOf(ping, "-n", "-c", count.toString(), "-s", size.toString(), "-w", deadline) + extra + host) ?: return null
        return REPLY.findAll(output).map { it.groupValues[2].toDouble() }.toList()
    }

    private fun run(command: List<String>): String? = try {
        // stderr is merged into stdout, and readText blocks until ping exits or is destroyed.
        val started = ProcessBuilder(command).redirectErrorStream(true).start()
        process = started
        val output = started.inputStream.bufferedReader().readText()
        started.waitFor()
        output
    } catch (e: IOException) {
        null
    } finally {
        process = null
    }

    fun stop() {
        stopped = true
        process?.destroy()
    }

    companion object {
        private val PING_PATHS = listOf("/system/bin/ping", "/bin/ping", "/usr/bin/ping", "/sbin/ping")
        /**
         * Group 1 is the sender, whose last character must be a hex digit, which keeps a trailing
         * colon out. Group 2 is the time in ms.
         */
        private val REPLY = Regex("bytes from ([0-9a-fA-F.:]*[0-9a-fA-F]).*?time=([0-9.]+)")
        private val FROM = Regex("From ([0-9a-fA-F.:]*[0-9a-fA-F])")
    }
}
