/*
 * Holds a video's platform, requested quality and resource string as a value type.
 */
package adaptive

import platform.Platform

data class VideoResource(val platform: Platform, val quality: String, val resource: String)
