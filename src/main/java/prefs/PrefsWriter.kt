/*
 * Each write opens its own editor and applies at once.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

// Writes to the SDK's preferences.
class PrefsWriter(private val prefs: SharedPreferences) {
    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    companion object {
        const val PREFERENCES = "sdk_preferences"

        // Opens the private "sdk_preferences" file for callers that hold only a Context.
        @JvmStatic
        fun putString(context: Context, key: String, value: String?) =
            PrefsWriter(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)).putString(key, value)
    }
}
