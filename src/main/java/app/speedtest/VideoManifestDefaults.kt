/*
 * A single shared default VideoManifest value, read as a plain property.
 */
package app.speedtest

import app.video.VideoManifest

object VideoManifestDefaults {
    val defaultManifest = VideoManifest.DASH
}
