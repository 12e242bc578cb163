/*
 * Groups the timer, platform, resource strings, optional getters and test length that make up one
 * video test.
 */
package videotest.components

import platform.Platform
import remote.RemoteResourceGetter
import resolution.ResourceGetter
import timer.CountdownTimer

data class VideoTestComponents(
    val videoTest: CountdownTimer,
    val platform: Platform,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: ResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?
)
