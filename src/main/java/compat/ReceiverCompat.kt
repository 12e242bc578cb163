/*
 * Uses the registerReceiver overload that takes flags, which exists from API 26. With the
 * not-exported flag, only this app and the system can reach the receiver.
 */
package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object ReceiverCompat {
    // From API 33 a runtime receiver must say whether other apps may reach it; this one is private.
    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
}
