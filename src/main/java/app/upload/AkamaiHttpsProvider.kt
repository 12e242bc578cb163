package app.upload

import app.speedtest.EndpointEntry
import app.speedtest.UploadProvider

// Akamai server; timestamp is the server time (epoch seconds) fetched before the upload.
class AkamaiHttpsProvider(endpoint: EndpointEntry, @JvmField val timestamp: Long) : UploadProvider(endpoint, true)
