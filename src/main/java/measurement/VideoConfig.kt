/*
 * Settings for a video test run: the candidate tests in items, the test length and global timeout,
 * and per-stage timeouts for initialisation, buffering, seeking and video-info requests. It also
 * carries the URL resolving inputs (format, script, pattern, endpoints, InnerTube and adaptive
 * configs), the playback library, and the player's four buffer durations in ms. Equality compares
 * every field.
 */
package measurement

data class VideoConfig(
    val items: List<VideoTest>,
    val testLengthMs: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Int,
    val bufferingTimeoutMs: Int,
    val seekingTimeoutMs: Int,
    val videoInfoRequestTimeoutMs: Int,
    val useAlternateMode: Boolean,
    val resolverMode: Int,
    val trafficStatsIntervalMs: Long,
    val youtubeUrlFormat: String,
    val decoderScript: String,
    val innerTubeConfig: InnerTubeConfig,
    val extractionPattern: String,
    val resolverEndpoint: String,
    val adaptiveResolverUrl: String,
    val videoPlaybackLibrary: String,
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    val adaptiveConfig: AdaptiveConfig
)
