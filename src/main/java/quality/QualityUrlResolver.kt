/*
 * Looks up a video's stream address for the selected quality. getResource returns null when there
 * is no connection, no page or no match. It also returns null after any exception, which it
 * reports first. Otherwise it wraps the first match.
 */
package quality

import background.ErrorReporter
import com.google.android.gms.internal.measurement.Q1_2
import network.RequestClient
import resolution.ResourceGetter
import videotest.ResolvedUrl
import java.util.regex.Pattern

// Reads a video page and takes the stream source of the chosen quality ("hd_src"/"sd_src").
class QualityUrlResolver(
    @JvmField val connectionChecker: Q1_2,
    @JvmField val requestClient: RequestClient,
    @JvmField val errorReporter: ErrorReporter
) : ResourceGetter {
    @JvmField
    var quality = VideoQuality.HD

    override fun getResource(resource: String, urlFormat: String): ResolvedUrl? {
        if (!connectionChecker.isConnected()) return null
        return try {
            val page = requestClient.request(String.format(urlFormat, resource)) ?: return null
            // With HD, the page text "hd_src": "a\/b" gives a/b once escaped slashes are undone.
            val m = Pattern.compile("\"" + quality.key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(page)
            if (m.find()) ResolvedUrl(m.group(1).replace("\\/", "/")) else null
        } catch (e: Exception) {
            errorReporter.reportError(e, "Can't resolve $resource")
            null
        }
    }
}
