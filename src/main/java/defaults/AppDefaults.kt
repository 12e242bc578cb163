/*
 * Constructs a PreferencesManager on the given context and keeps no reference to it.
 */
package defaults

import android.content.Context
import preferences.PreferencesManager

object AppDefaults {
    // Binds the app's default preferences to the application context before any screen reads them.
    @JvmStatic
    fun init(context: Context) {
        PreferencesManager(context)
    }
}
