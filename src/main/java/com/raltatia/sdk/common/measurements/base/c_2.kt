package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Reads one value from a service state through the platform API.
interface c_2 {
    fun o(serviceState: ServiceState): Int?
}
