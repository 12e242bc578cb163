/*
 * valueForPrimaryCell returns null unless a subclass overrides it; valueOf pulls a key's value out
 * of a ServiceState's toString text.
 */
package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

// Parses values out of a service state's string form, e.g. "mNrState=CONNECTED".
open class ServiceStateStringParser {
    // The value for the primary cell, or null when the state has none.
    open fun valueForPrimaryCell(serviceState: ServiceState?, primaryCellInfoHash: String?): Int? = null

    companion object {
        const val CHANNEL_NUMBER_KEY = "mChannelNumber"
        const val NR_FREQUENCY_RANGE_KEY = "mNrFrequencyRange"

        /**
         * The key is matched literally, and its value runs up to the next comma, brace or space. A
         * key that is absent gives null.
         */
        @JvmStatic
        fun valueOf(text: String, key: String): String? =
            Regex(Regex.escape(key) + "=([^,} ]*)").find(text)?.groupValues?.get(1)
    }
}
