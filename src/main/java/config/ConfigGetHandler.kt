/*
 * Holds the active and default maps plus a list of listeners. callListeners calls each listener in
 * the order they were added, with the same key and map. getString gives null for a missing key,
 * and logMissing writes a Remote Config warning naming the key and type.
 */
package config

import android.util.Log

// Reads a remote-config value from the active config, then the defaults.
class ConfigGetHandler(val activeCache: Map<String, String>, val defaultsCache: Map<String, String>) {
    val listeners = ArrayList<(String, Map<String, String>) -> Unit>()

    fun callListeners(key: String, container: Map<String, String>) = listeners.forEach { it(key, container) }

    companion object {
        fun getString(cache: Map<String, String>, key: String): String? = cache[key]

        fun readContainer(cache: Map<String, String>): Map<String, String> = cache

        fun logMissing(key: String, type: String) {
            Log.w("FirebaseRemoteConfig", "No value of type '$type' exists for parameter key '$key'.")
        }
    }
}
