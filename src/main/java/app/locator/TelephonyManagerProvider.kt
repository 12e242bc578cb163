/*
 * Maps the default subscription id to a TelephonyManager for it. The map always has exactly one
 * entry, so callers that iterate it see that one subscription.
 */
package app.locator

import android.content.Context
import android.telephony.TelephonyManager
import app.connectivity.SubscriptionIdProvider

// One TelephonyManager per subscription; dependency is the subscription id provider.
class TelephonyManagerProvider(private val context: Context, @JvmField val dependency: Any?) {
    /**
     * A negative id keeps the unscoped system manager. An id such as 2 gets the manager from
     * createForSubscriptionId(2). A null system service maps the id to null.
     */
    fun telephonyManagers(): Map<Int, TelephonyManager?> {
        val id = (dependency as SubscriptionIdProvider).defaultSubscriptionId()
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return linkedMapOf(id to (if (id >= 0) manager?.createForSubscriptionId(id) else manager))
    }
}
