/*
 * One candidate video test. weight returns probability, so weighted picking uses probability, and
 * the other getters are read-only aliases of routine, manifest and
 * ignoreDeviceScreenResolutionProbability.
 */
package measurement

import app.video.VideoManifest

data class VideoTest(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: VideoManifest,
    val ignoreDeviceScreenResolutionProbability: Int
) : WeightedItem {
    override val weight: Int get() = probability
    val platform: String get() = routine
    val streamOptions: VideoManifest get() = manifest
    val samplingPercentage: Int get() = ignoreDeviceScreenResolutionProbability
}
