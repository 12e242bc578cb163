/*
 * Live means the response text mentions .m3u8 anywhere.
 */
package twitch

import live.LiveVideoChecker

// Twitch channels resolve to live HLS playlists.
class TwitchLiveVideoChecker : LiveVideoChecker {
    override fun isLive(response: String): Boolean = response.contains(".m3u8")
}
