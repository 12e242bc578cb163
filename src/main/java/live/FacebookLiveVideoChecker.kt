/*
 * Detects a live stream by a plain substring search for two JSON flags in the raw response text.
 */
package live

import io.sentry.internal.debugmeta.c_2
import parsing.ResponseParser

// Facebook marks live videos in the page data.
class FacebookLiveVideoChecker(@JvmField val requestHelper: c_2, @JvmField val responseParser: ResponseParser) :
    LiveVideoChecker {
    /**
     * Matching is exact, so a space after the colon, as in "is_live": true, is not detected.
     */
    override fun isLive(response: String): Boolean = response.contains("\"is_live\":true") ||
        response.contains("\"is_live_streaming\":true")
}
