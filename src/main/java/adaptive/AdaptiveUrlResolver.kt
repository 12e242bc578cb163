/*
 * Builds one query to a remote resolver from a page format, the resource and the video's platform
 * and quality. It fetches that query through the request client and maps the response, with the
 * optional live checker, into a resolved URL. Having no connection, or any failure along the way,
 * yields an unresolved URL instead of an exception.
 */
package adaptive

import app.video.RemoteUrlResponseMapper
import background.ErrorReporter
import com.google.android.gms.internal.measurement.Q1_2
import java.net.URLEncoder
import live.LiveVideoChecker
import measurement.UrlResolverSettings
import network.RequestClient
import videotest.ResolvedUrl
import videotest.UnresolvedUrl

// Resolves adaptive and live streams through the remote resolver service.
class AdaptiveUrlResolver(
    @JvmField val connectionChecker: Q1_2,
    @JvmField val requestClient: RequestClient,
    @JvmField val responseMapper: RemoteUrlResponseMapper,
    @JvmField val videoResource: VideoResource,
    @JvmField val resolverUrl: String,
    @JvmField val liveChecker: LiveVideoChecker?,
    @JvmField val settings: UrlResolverSettings?,
    @JvmField val errorReporter: ErrorReporter
) {
    fun getResource(resource: String, urlFormat: String): ResolvedUrl {
        // Without a connection it returns an unresolved result before any request is built.
        if (!connectionChecker.isConnected()) return UnresolvedUrl()
        return try {
            // The resource is put into urlFormat first. For example, "page/%s" with "abc" gives
            // "page/abc", and the whole page is then percent-encoded to "page%2Fabc" so it fits in
            // one query parameter.
            val page = URLEncoder.encode(String.format(urlFormat, resource), "UTF-8")
            val url = resolverUrl + "?url=" + page + "&platform=" + videoResource.platform.platformName +
                "&quality=" + URLEncoder.encode(videoResource.quality, "UTF-8")
            responseMapper.map(requestClient.request(url), liveChecker)
        } catch (e: Exception) {
            // Errors from formatting, encoding, the request or the mapping all end up here; each
            // is reported with the resource name and becomes an unresolved result.
            errorReporter.reportError(e, "Can't resolve $resource remotely")
            UnresolvedUrl()
        }
    }
}
