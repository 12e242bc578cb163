/*
 * Keeps hosts and IPs per job id in two concurrent maps. Several alias methods read or write those
 * same two maps, so any setter is visible through any getter for that id.
 */
package app.data

import java.util.concurrent.ConcurrentHashMap

// What one job of a task leaves for the next, per job id: latency results, and the host and IP it tested.
open class SharedJobDataRepository {
    @JvmField
    val latencyResults = HashMap<Long, Any?>()

    /**
     * Concurrent maps let jobs on different threads save and read without extra locking; they
     * reject null, which is why the savers check for it.
     */
    private val hosts = ConcurrentHashMap<Long, String>()
    private val ips = ConcurrentHashMap<Long, String>()

    fun getHost(jobId: Long): String? = hosts[jobId]

    fun getIp(jobId: Long): String? = ips[jobId]

    /**
     * A null host is ignored rather than removing the entry, so a later null never erases a saved
     * host.
     */
    fun saveHost(host: String?, jobId: Long) {
        if (host != null) hosts[jobId] = host
    }

    fun saveIp(ip: String?, jobId: Long) {
        if (ip != null) ips[jobId] = ip
    }

    /**
     * The aliases share storage: setLastHost followed by getTracerouteHost for the same id returns
     * that host.
     */
    fun setLastHost(host: String?, jobId: Long) = saveHost(host, jobId)

    fun setLastIp(ip: String?, jobId: Long) = saveIp(ip, jobId)

    fun updateHost(host: String?, jobId: Long) = saveHost(host, jobId)

    fun getTracerouteHost(jobId: Long): String? = getHost(jobId)

    fun getTracerouteIp(jobId: Long): String? = getIp(jobId)

    fun updateIpAddress(ip: String?, jobId: Long) = saveIp(ip, jobId)

    // The server-response test's run state, held while a run lasts.
    @JvmField var config: Any? = null
    @JvmField var locationRepository: Any? = null
    @JvmField var trafficStatTagger: Any? = null
    @JvmField var threadFactory: Any? = null
    @JvmField var listener: Any? = null
    @JvmField var reporter: Any? = null
}
