package app.telephony

import android.telephony.TelephonyManager

// One subscription and its TelephonyManager, which may be null.
class SubscriptionTelephony(@JvmField val subscriptionId: Int, @JvmField val telephonyManager: TelephonyManager?)
