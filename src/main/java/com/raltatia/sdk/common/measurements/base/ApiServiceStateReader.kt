/*
 * Single-method contract that returns one nullable integer taken from a ServiceState.
 */
package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Reads one value from a service state through the platform API.
interface ApiServiceStateReader {
    fun read(serviceState: ServiceState): Int?
}
