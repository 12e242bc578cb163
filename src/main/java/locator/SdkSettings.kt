/*
 * Reads the three keys from the store on every access, so no value is cached here.
 */
package locator

import com.google.android.gms.internal.measurement.Q1_2

// The SDK's stored switches: enabled (on unless turned off), the user's consent, and the SDK key.
class SdkSettings(private val store: Q1_2) {
    /**
     * Only text equal to "true", ignoring case, reads as true; "yes" or a stored null reads as
     * false.
     */
    val enabled: Boolean get() = store.getString("sdk_enabled", "true").toBoolean()

    fun hasConsent(): Boolean = store.getBoolean("sdk_consent")

    fun apiKey(): String? = store.getString("sdk_api_key", null)
}
