package app.speedtest

import java.net.URL

// An upload server: where the upload threads post their bytes.
abstract class UploadProvider(@JvmField val endpoint: EndpointEntry, @JvmField val secure: Boolean) {
    fun getHost(): String = URL(endpoint.url).host

    fun getServerName(): String = endpoint.name

    fun getPort(): Int = URL(endpoint.url).port.takeIf { it != -1 } ?: if (secure) 443 else 80

    fun getUploadUrl(): String = endpoint.url
}
