package videotest.config

import app.video.VideoManifest

// One picked video item with the timeouts and modes shared by the whole video config.
data class VideoTestConfig(
    val probability: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val testLengthMs: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Int,
    val bufferingTimeoutMs: Int,
    val seekingTimeoutMs: Int,
    val videoInfoRequestTimeoutMs: Int,
    val useAlternateMode: Boolean,
    val resolverMode: Int,
    val streamOptions: VideoManifest,
    val samplingPercentage: Int,
    val trafficStatsIntervalMs: Long
)
