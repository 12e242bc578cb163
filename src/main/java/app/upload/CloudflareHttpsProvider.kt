/*
 * Passes true to UploadProvider, where the Http variant passes false.
 */
package app.upload

import app.speedtest.EndpointEntry
import app.speedtest.UploadProvider

class CloudflareHttpsProvider(endpoint: EndpointEntry) : UploadProvider(endpoint, true)
