/*
 * start passes service states, and call states as integers, to the two lambdas; stop ends that
 * delivery.
 */
package com.raltatia.sdk.data.telephony

import android.telephony.ServiceState

// A telephony state listener: while started, it hands its subscription's service and call states on.
interface TelephonyStateListener {
    fun start(onServiceState: (ServiceState) -> Unit, onCallState: (Int) -> Unit)

    fun stop()
}
