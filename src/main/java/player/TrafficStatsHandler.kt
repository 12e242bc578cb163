/*
 * Each sample replaces the totals the test holds; samples are not added up.
 */
package player

// Hands each traffic sample (bytes received, bytes sent) to the video test.
class TrafficStatsHandler(private val test: VideoPlayerTest) {
    fun onSample(rxBytes: Long, txBytes: Long) = test.onTrafficStats(rxBytes, txBytes)
}
