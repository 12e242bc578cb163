/*
 * A single object that reads the default preferences through the Application instance.
 */
package prefs

import android.content.SharedPreferences
import android.preference.PreferenceManager
import meteor.test.and.grade.internet.connection.speed.Application

// The app's default shared preferences.
object AppPreferences {
    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.instance)

    @JvmStatic
    fun isRatingEnabled() = getPreferences().getBoolean("pref_rating_enabled", true)
}
