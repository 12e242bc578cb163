package videotest.components

import platform.Platform
import q.j_2
import remote.RemoteResourceGetter
import timer.CountdownTimer

/**
 * Bundles the inputs of one video test; urlFormat and both getters may be null.
 */
data class VideoTestComponents(
    val videoTest: CountdownTimer,
    val platform: Platform,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: j_2?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?
)
