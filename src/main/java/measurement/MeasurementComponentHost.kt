/*
 * Owns the upload side's scheduler, log and config holder, and holds the components that are
 * assigned later, along with counts of how many have initialized. Work waits in queue as Runnables
 * until processQueue runs it.
 */
package measurement

// The measurement library's upload side: its components, made once on the worker thread.
class MeasurementComponentHost {
    private val scheduler = WorkerScheduler()
    private val log = MeasurementLog()
    private val configHolder = MeasurementConfigHolder()

    @JvmField var connectionFactory: ServiceConnectionFactory? = null
    lateinit var metricsClient: AppMetricsClient
    @JvmField var appConfig: Any? = null
    lateinit var uploadScheduler: UploadScheduler
    @JvmField var measurementComponent: AppMeasurementComponent? = null
    @JvmField var alarmScheduler: AlarmScheduler? = null
    @JvmField var receiver: MeasurementReceiver? = null
    @JvmField var service: MeasurementService? = null
    @JvmField var initializedCount = 0
    @JvmField var expectedCount = 0
    @JvmField var initialized = false
    @JvmField val queue = ArrayList<Runnable>()

    fun getScheduler() = scheduler

    fun getLog() = log

    fun getConfigHolder() = configHolder

    fun getClock(): Long = System.currentTimeMillis()

    fun processQueue() {
        // The queue is copied and cleared under its lock, then run outside the lock, so a Runnable
        // can queue more work without deadlock. That new work waits for the next call, and writers
        // must also lock on queue.
        val pending = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        pending.forEach { it.run() }
    }

    companion object {
        @JvmStatic
        fun requireInitialized(component: MeasurementComponent?) {
            check(component != null && component.initialized) { "Not initialized" }
        }
    }
}
