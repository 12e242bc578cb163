/*
 * Only speed is passed on, as the PLAYBACK_SPEED event value.
 */
package playback

data class PlaybackSpeed(val speed: Float, val pitch: Float)
