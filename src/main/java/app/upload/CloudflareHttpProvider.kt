/*
 * Passes false to UploadProvider, where the Https variant passes true.
 */
package app.upload

import app.speedtest.EndpointEntry
import app.speedtest.UploadProvider

class CloudflareHttpProvider(endpoint: EndpointEntry) : UploadProvider(endpoint, false)
