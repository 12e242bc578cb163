/*
 * Each fetch starts a new thread and sets result.value from that thread, not from the main thread.
 * Any exception, not only a network failure, yields an empty list.
 */
package urls

import app.api.SpeedTestApi
import app.config.SpeedTestConfig
import kotlin.concurrent.thread
import values.MutableValue

class UrlsFetchViewModel(private val config: SpeedTestConfig, private val api: SpeedTestApi) {
    // Fetches the URL list off the main thread into result; without an answer the list is empty.
    fun fetch(result: MutableValue<List<String>>) {
        thread(name = "UrlsFetch") {
            result.value = try {
                api.fetchUrls(config.apiBaseUrl)
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
