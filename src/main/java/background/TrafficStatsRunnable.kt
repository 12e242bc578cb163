package background

// Runs a traffic-stats collector on the thread it is given to.
class TrafficStatsRunnable(private val collector: TrafficStatsCollector, private val kind: Int) : Runnable {
    override fun run() = collector.collect()
}
