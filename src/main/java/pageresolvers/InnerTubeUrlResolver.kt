/*
 * Instead of loading a page, it POSTs a JSON player request built from innerTubeConfig, and the
 * inherited extract then picks a stream URL from the JSON reply. The inherited getResource still
 * does the connection check, the decoding and the error reporting.
 */
package pageresolvers

import app.video.VideoManifest
import background.ErrorReporter
import com.google.android.gms.internal.measurement.Q1_2
import measurement.InnerTubeConfig
import network.RequestClient
import org.json.JSONObject

// Asks the InnerTube player endpoint for the video's streams.
class InnerTubeUrlResolver(
    connectionChecker: Q1_2,
    requestClient: RequestClient,
    quality: String,
    streamOptions: VideoManifest,
    decoder: UrlDecoder,
    @JvmField val innerTubeConfig: InnerTubeConfig,
    errorReporter: ErrorReporter
) : PageUrlResolver(connectionChecker, requestClient, quality, streamOptions, decoder, errorReporter) {
    /**
     * urlFormat is ignored; the body has the form
     * {"videoId":"abc","context":{"client":{"clientName":…,"clientVersion":…}}}, and because it is
     * non-null RequestClient sends a POST.
     */
    override fun fetch(resource: String, urlFormat: String): String? {
        val client = JSONObject().put("clientName", innerTubeConfig.clientName)
            .put("clientVersion", innerTubeConfig.clientVersion)
        val body = JSONObject().put("videoId", resource).put("context", JSONObject().put("client", client))
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        // User-Agent is set only when the config has one.
        innerTubeConfig.userAgent?.let { headers["User-Agent"] = it }
        // The key goes into the query string after the configured URL.
        return requestClient.request(innerTubeConfig.url + "?key=" + innerTubeConfig.key, body.toString(), headers)
    }
}
