/*
 * Either argument may be null, yet implementations must still return Settings.
 */
package crashsettings

// Crashlytics settings built from their JSON.
interface SettingsJsonTransform {
    fun buildFromJson(currentTimeProvider: CurrentTimeProvider?, json: org.json.JSONObject?): Settings
}
