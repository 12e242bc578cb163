package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Parses values out of a service state's string form, e.g. "mNrState=CONNECTED".
open class e_2 {
    // The value for the primary cell, or null when the state has none.
    open fun b(serviceState: ServiceState?, primaryCellInfoHash: String?): Int? = null

    companion object {
        const val c = "mChannelNumber"
        const val d = "mNrFrequencyRange"

        @JvmStatic
        fun a(text: String, key: String): String? =
            Regex(Regex.escape(key) + "=([^,} ]*)").find(text)?.groupValues?.get(1)
    }
}
