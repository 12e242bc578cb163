/*
 * Forwards the URL check's host and IP unchanged to the test; either may be null.
 */
package callbacks

import player.VideoPlayerTest

// Hands the URL check's host and IP to the video test.
class PlayerCallback(private val test: VideoPlayerTest, private val kind: Int) {
    fun onUrlChecked(host: String?, ip: String?) = test.onUrlChecked(host, ip)
}
