/*
 * Wraps an endpoint; the name and URL come back as given, while the host and port are parsed from
 * the URL on every call. An invalid URL makes the URI parse throw URISyntaxException.
 */
package app.speedtest

import java.net.URI

// An upload server: where the upload threads post their bytes. A server without a URL (buildUrl's "") has host "".
abstract class UploadProvider(@JvmField val endpoint: EndpointEntry, @JvmField val secure: Boolean) {
    fun getHost(): String = URI(endpoint.url).host.orEmpty()

    fun getServerName(): String = endpoint.name

    /**
     * An explicit port in the URL wins; otherwise secure gives 443 and insecure gives 80.
     */
    fun getPort(): Int = URI(endpoint.url).port.takeIf { it != -1 } ?: if (secure) 443 else 80

    fun getUploadUrl(): String = endpoint.url
}
