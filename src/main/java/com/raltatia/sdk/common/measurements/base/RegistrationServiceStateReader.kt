/*
 * Implementations override readRegistration. firstRegistrationValue walks the state's registration
 * list, which needs API 30, in order. It returns the first non-null value, or null when no
 * registration gives one or the default is kept.
 */
package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Reads one value from a service state, parsing its string form where needed.
interface RegistrationServiceStateReader {
    fun readRegistrations(serviceState: ServiceState): Int?

    // The value for one network registration; readRegistrations reads the first one found (firstRegistrationValue).
    fun readRegistration(info: android.telephony.NetworkRegistrationInfo): Int? = null
}

// The first value that the reader finds in the service state's network registrations.
fun firstRegistrationValue(reader: RegistrationServiceStateReader, state: ServiceState): Int? =
    state.networkRegistrationInfoList.firstNotNullOfOrNull { reader.readRegistration(it) }
