/*
 * Before API 31 one PhoneStateListener receives both service and call state events. start and stop
 * only post their work to the main-thread handler, so they return at once and their effects happen
 * in posting order. stop detaches the listener by passing LISTEN_NONE.
 */
package com.raltatia.sdk.data.telephony

import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import java.util.concurrent.Executor

// The telephony listener over PhoneStateListener (before API 31). A PhoneStateListener takes the looper of the thread
// that makes it, so it is made, registered and removed on the main thread.
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class TelephonyPhoneStateListener(
    @JvmField val manager: TelephonyManager?,
    @JvmField val deviceSdk: DeviceSdk,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val physicalChannelConfigMapper: PhysicalChannelConfigMapper,
    @JvmField val parentApplication: ParentApplication,
    @JvmField val executor: Executor
) : TelephonyStateListener {
    /**
     * listener is read and written only inside blocks posted here, so only the main thread touches
     * it.
     */
    private val main = Handler(Looper.getMainLooper())
    private var listener: PhoneStateListener? = null

    override fun start(onServiceState: (ServiceState) -> Unit, onCallState: (Int) -> Unit) {
        main.post {
            listener = object : PhoneStateListener() {
                override fun onServiceStateChanged(state: ServiceState) = onServiceState(state)
                override fun onCallStateChanged(state: Int, phoneNumber: String?) = onCallState(state)
            }
            // The two event flags are OR-ed so that one listener gets both kinds of event.
            manager?.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    override fun stop() {
        main.post {
            listener?.let { manager?.listen(it, PhoneStateListener.LISTEN_NONE) }
            // Nulling lets a later start make a fresh listener.
            listener = null
        }
    }
}
