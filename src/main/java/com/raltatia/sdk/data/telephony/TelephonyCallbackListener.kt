/*
 * start builds one TelephonyCallback for service state. It adds a second for call state only when
 * READ_PHONE_STATE is granted, then registers each with the given executor, on which their events
 * are delivered. stop unregisters every callback in the list and forgets them. With a null manager
 * nothing is registered or unregistered.
 */
package com.raltatia.sdk.data.telephony

import android.Manifest
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import app.locator.PermissionChecker
import java.util.concurrent.Executor

// The telephony listener over TelephonyCallback (API 31+); the call state needs READ_PHONE_STATE.
class TelephonyCallbackListener(
    @JvmField val manager: TelephonyManager?,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val physicalChannelConfigMapper: PhysicalChannelConfigMapper,
    @JvmField val executor: Executor
) : TelephonyStateListener {
    private val callbacks = ArrayList<TelephonyCallback>()

    override fun start(onServiceState: (ServiceState) -> Unit, onCallState: (Int) -> Unit) {
        callbacks += object : TelephonyCallback(), TelephonyCallback.ServiceStateListener {
            override fun onServiceStateChanged(state: ServiceState) = onServiceState(state)
        }
        // Registering a call state listener without this permission throws SecurityException, so
        // without it only service state is followed.
        if (permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            callbacks += object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                override fun onCallStateChanged(state: Int) = onCallState(state)
            }
        }
        callbacks.forEach { manager?.registerTelephonyCallback(executor, it) }
    }

    override fun stop() {
        callbacks.forEach { manager?.unregisterTelephonyCallback(it) }
        // Clearing lets a later start begin with an empty list.
        callbacks.clear()
    }
}
