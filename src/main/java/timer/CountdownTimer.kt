package timer

// The video player test under the name VideoTestComponents gives it.
typealias CountdownTimer = player.VideoPlayerTest
