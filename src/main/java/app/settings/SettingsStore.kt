/*
 * Keeps the Context it was built with and has no behavior of its own.
 */
package app.settings

import android.content.Context

class SettingsStore(@JvmField val context: Context)
