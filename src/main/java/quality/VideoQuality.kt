/*
 * Each quality names the page key that its stream source is read from.
 */
package quality

enum class VideoQuality(val key: String) { SD("sd_src"), HD("hd_src") }
