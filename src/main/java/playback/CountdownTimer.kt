/*
 * Lets the analytics listeners refer to the video test as CountdownTimer.
 */
package playback

typealias CountdownTimer = player.VideoPlayerTest
