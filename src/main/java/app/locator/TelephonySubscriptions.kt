/*
 * Wraps each of the provider's managers in a SubscriptionTelephony once, at construction, and
 * keeps the provider's key order.
 */
package app.locator

import app.telephony.SubscriptionTelephony

// The subscriptions' telephony, in the order the provider lists them.
class TelephonySubscriptions(provider: TelephonyManagerProvider) {
    @JvmField
    val bySubscription: LinkedHashMap<Int, SubscriptionTelephony> =
        LinkedHashMap(provider.telephonyManagers().mapValues { SubscriptionTelephony(it.key, it.value) })

    /**
     * An unknown id gets a new SubscriptionTelephony with no manager instead of null. It is not
     * stored, so each call builds another one.
     */
    fun forSubscription(id: Int): SubscriptionTelephony = bySubscription[id] ?: SubscriptionTelephony(id, null)
}
