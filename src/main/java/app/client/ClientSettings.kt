/*
 * Exposes the default GoogleApi settings as one shared constant.
 */
package app.client

import com.google.android.gms.common.api.GoogleApi

object ClientSettings {
    @JvmField
    val DEFAULT: GoogleApi.Settings = GoogleApi.Settings.DEFAULT_SETTINGS
}
