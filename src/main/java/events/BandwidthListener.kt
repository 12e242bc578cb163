/*
 * Receives bandwidth samples: elapsed milliseconds, bytes transferred and a bitrate estimate.
 */
package events

interface BandwidthListener {
    fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long)
}
