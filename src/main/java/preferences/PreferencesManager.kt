/*
 * Every construction stores its application context in the companion, and getPreferences uses the
 * latest one.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

// The app's default shared preferences.
class PreferencesManager(context: Context) {
    init {
        appContext = context.applicationContext
    }

    companion object {
        private var appContext: Context? = null

        /**
         * An instance must have been constructed first; before that appContext is null.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
    }
}
