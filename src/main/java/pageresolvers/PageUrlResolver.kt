/*
 * getResource drives the steps: the connection check, fetch for the raw text, extract for one URL,
 * then decoder.decode and wrapping as ResolvedUrl. Subclasses change where the text comes from
 * (fetch) or how the URL is found (extract) and keep the rest.
 */
package pageresolvers

import app.video.VideoManifest
import background.ErrorReporter
import com.google.android.gms.internal.measurement.Q1_2
import network.RequestClient
import resolution.ResourceGetter
import videotest.ResolvedUrl
import java.util.regex.Pattern

// Reads the video page and takes the first stream URL of the wanted quality from its player data.
open class PageUrlResolver(
    @JvmField val connectionChecker: Q1_2,
    @JvmField val requestClient: RequestClient,
    @JvmField val quality: String,
    @JvmField val streamOptions: VideoManifest,
    @JvmField val decoder: UrlDecoder,
    @JvmField val errorReporter: ErrorReporter
) : ResourceGetter {
    open fun fetch(resource: String, urlFormat: String): String? = requestClient.request(String.format(urlFormat, resource))

    /**
     * It returns the first url or signatureCipher value whose preceding 300 characters contain
     * quality, ignoring case, and otherwise the first value found; it returns null when there is
     * no match.
     */
    open fun extract(page: String): String? {
        val m = STREAM.matcher(page)
        var first: String? = null
        while (m.find()) {
            val url = m.group(2).replace("\\u0026", "&").replace("\\/", "/")
            if (first == null) first = url
            if (page.substring(maxOf(0, m.start() - 300), m.start()).contains(quality, true)) return url
        }
        return first
    }

    /**
     * It returns null when not connected, when fetch gives null, or when nothing is extracted; any
     * exception, decode failures included, is reported with the resource and also gives null.
     */
    override fun getResource(resource: String, urlFormat: String): ResolvedUrl? {
        if (!connectionChecker.isConnected()) return null
        return try {
            val page = fetch(resource, urlFormat) ?: return null
            extract(page)?.let { ResolvedUrl(decoder.decode(it)) }
        } catch (e: Exception) {
            errorReporter.reportError(e, "Can't resolve $resource")
            null
        }
    }

    companion object {
        private val STREAM = Pattern.compile("\"(url|signatureCipher)\"\\s*:\\s*\"([^\"]+)\"")
    }
}
