/*
 * upload serialises all results into one JSON array and posts it with the OkHttpClient reached
 * through sdkHttpClient. On a 2xx answer it tells sentResultsRepository how many results went and
 * returns that count.
 */
package app.uploader

import app.config.CrashReportingMapper
import app.datasource.ComponentProvider
import app.datasource.SentResultsRepository
import app.endpoint.Endpoints
import app.locator.JobResultsStore
import app.mapper.JobDataMapper
import com.raltatia.sdk.data.job.result.mapper.SendJobResultDataMapper
import io.sentry.internal.debugmeta.c_2
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

// Posts results as one JSON array to the task's data endpoint, or to the SDK server's results URL.
class JobResultsUploader(
    @JvmField val endpoints: Endpoints, @JvmField val jobResultsStore: JobResultsStore,
    @JvmField val sentResultsRepository: SentResultsRepository, @JvmField val uploadJobDataMapper: JobDataMapper,
    @JvmField val jobResultDataMapper: SendJobResultDataMapper, @JvmField val hmacHeader: CrashReportingMapper,
    @JvmField val componentProvider: ComponentProvider, @JvmField val sdkHttpClient: c_2
) {
    // Returns how many results the server took (0 when the upload failed).
    fun upload(results: List<JSONObject>, dataEndpoint: String): Int {
        // An empty dataEndpoint falls back to endpoints.resultsUrl().
        val url = dataEndpoint.ifEmpty { endpoints.resultsUrl() }
        val client = (sdkHttpClient.r as c_2).r as OkHttpClient
        // An empty list still posts [] and, on success, returns 0.
        val body = RequestBody.create(MediaType.parse("application/json"), JSONArray(results).toString())
        return try {
            // use closes the response on every path. A non-2xx answer returns 0 and records
            // nothing as sent.
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                if (response.isSuccessful) results.size.also { sentResultsRepository.onSent(it) } else 0
            }
        } catch (e: java.io.IOException) {
            // Network failures are reported and count as no results taken.
            hmacHeader.crashReporter.reportException(e)
            0
        }
    }
}
