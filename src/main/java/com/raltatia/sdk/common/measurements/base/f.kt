package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Reads one value from a service state, parsing its string form where needed.
interface f {
    fun x(serviceState: ServiceState): Int?

    // The value for one network registration; x reads the first one found (j3.b_2.B).
    fun u(info: android.telephony.NetworkRegistrationInfo): Int? = null
}
