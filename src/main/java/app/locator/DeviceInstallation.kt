/*
 * Returns the stored id. The first call makes a random UUID and saves it with apply, which writes
 * in the background, so later calls read it back.
 */
package app.locator

import android.content.Context
import java.util.UUID

// This installation's id, made once and kept in preferences.
class DeviceInstallation(private val context: Context) {
    fun id(): String {
        val prefs = context.getSharedPreferences("sdk_installation", Context.MODE_PRIVATE)
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }
}
