/*
 * upload reads the export URL from the config repository, compresses the files, and streams the
 * archive as a POST body. It returns whether the server answered with a 2xx status.
 */
package app.upload

import android.content.Context
import app.persistence.MlvisFileCompressor
import io.sentry.internal.debugmeta.c_2
import measurement.SdkConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// Zips files and posts the zip to the MLVIS export URL of the current config.
class UrlConnectionZipUploader {
    @JvmField var context: Context? = null
    @JvmField var configRepository: c_2? = null
    @JvmField var deviceInstallationFactory: Any? = null
    @JvmField var trafficStatTagger: c_2? = null
    @JvmField var fileCompressor: MlvisFileCompressor? = null
    @JvmField var crashReporter: app.crash.CrashReporter? = null
    @JvmField var mlvisUtils: Any? = null

    fun upload(files: List<File>): Boolean {
        // A missing repository, config or URL returns false before any work is done.
        val url = (configRepository?.s as SdkConfig?)?.measurementConfig?.mlvisConfig?.exportUrl ?: return false
        // A missing compressor or a null archive also returns false, without opening a connection.
        val zip = fileCompressor?.compress(files) ?: return false
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/zip")
            // Both streams close even if copying fails; reading responseCode next waits for the
            // server's answer.
            connection.outputStream.use { out -> zip.inputStream().use { it.copyTo(out) } }
            (connection.responseCode in 200..299).also { connection.disconnect() }
        } catch (e: java.io.IOException) {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends here
            // as a failed upload.
            crashReporter?.reportException(e)
            false
        }
    }
}
