/*
 * map turns a resolver response into a ResolvedUrl made of its url and live flag, or into
 * UnresolvedUrl when the response is null.
 */
package app.video

import live.LiveVideoChecker
import org.json.JSONObject
import videotest.ResolvedUrl
import videotest.UnresolvedUrl

// Reads the remote resolver's JSON answer ({"url": ..., "is_live": ...}).
open class RemoteUrlResponseMapper : LiveVideoChecker {
    override fun isLive(response: String): Boolean = try {
        JSONObject(response).optBoolean("is_live", false)
    } catch (e: Exception) {
        false
    }

    fun map(response: String?, liveChecker: LiveVideoChecker?): ResolvedUrl {
        if (response == null) return UnresolvedUrl()
        val url = try {
            JSONObject(response).optString("url", "")
        } catch (e: Exception) {
            ""
        }
        // Liveness comes from the given checker when there is one, otherwise from this class's
        // is_live reading. Malformed JSON gives an empty url and false.
        return ResolvedUrl(url, (liveChecker ?: this).isLive(response))
    }
}
