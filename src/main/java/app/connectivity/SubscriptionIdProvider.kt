/*
 * Reads the system's default data subscription id afresh on each call.
 */
package app.connectivity

import android.telephony.SubscriptionManager

class SubscriptionIdProvider {
    fun defaultSubscriptionId(): Int = SubscriptionManager.getDefaultDataSubscriptionId()
}
