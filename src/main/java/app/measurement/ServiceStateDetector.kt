/*
 * Reads the current ServiceState from the subscription's TelephonyManager. A missing telephony or
 * manager gives null, and so does a SecurityException from the platform call.
 */
package app.measurement

import app.telephony.SubscriptionTelephony
import io.sentry.internal.debugmeta.c_2

// The service state of the data subscription (null when none is connected) through the SDK's reader.
open class ServiceStateDetector(@JvmField val telephony: SubscriptionTelephony?, @JvmField val source: c_2) {
    @Suppress("DEPRECATION")
    fun serviceState(): android.telephony.ServiceState? = try {
        telephony?.telephonyManager?.serviceState
    } catch (e: SecurityException) {
        null
    }
}
