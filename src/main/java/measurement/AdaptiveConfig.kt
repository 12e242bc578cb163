/*
 * Holds adaptive video playback settings: durations for switching quality, a bandwidth fraction,
 * initial bitrate estimates per network type, and bounds for live offset and playback speed. The
 * data class gives value equality and copy over all 21 constructor fields. The derived property
 * lies outside the constructor, so equality and copy ignore it.
 */
package measurement

data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int,
    val maxDurationForQualityDecreaseMs: Int,
    val minDurationToRetainAfterDiscardMs: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2g: Long,
    val initialBitrateEstimate3g: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5g: Long,
    val initialBitrateEstimate5gNsa: Long,
    val initialBitrateEstimate5gSa: Long,
    val initialBitrateEstimate5gMmwave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
    val useNewUrlLogic: Boolean,
    val liveMinPlaybackSpeed: Float,
    val liveMaxPlaybackSpeed: Float
) {
    // The video task sets this flag by its sampling percentage; the config keeps it under this name.
    val ignoreDeviceScreenResolution: Boolean get() = useNewUrlLogic
}
