/*
 * Like its parent, except that the text comes from resolverEndpoint and the URL is found with
 * matcher, so quality plays no part in the choice.
 */
package pageresolvers

import app.video.VideoManifest
import background.ErrorReporter
import com.google.android.gms.internal.measurement.Q1_2
import network.RequestClient
import patterns.PatternMatcher

// Asks the resolver endpoint about the resource and takes the URL with the configured pattern.
class PatternUrlResolver(
    connectionChecker: Q1_2,
    requestClient: RequestClient,
    quality: String,
    streamOptions: VideoManifest,
    decoder: UrlDecoder,
    @JvmField val matcher: PatternMatcher,
    @JvmField val resolverEndpoint: String,
    errorReporter: ErrorReporter
) : PageUrlResolver(connectionChecker, requestClient, quality, streamOptions, decoder, errorReporter) {
    /**
     * resolverEndpoint is used as the format and urlFormat is ignored.
     */
    override fun fetch(resource: String, urlFormat: String): String? =
        requestClient.request(String.format(resolverEndpoint, resource))

    /**
     * It returns null while matcher has no pattern, and getResource then returns null.
     */
    override fun extract(page: String): String? = matcher.find(page)
}
