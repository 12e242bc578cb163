/*
 * Keeps the latest ServiceState and its arrival time in volatile fields, and feeds each new state
 * to the TaskScheduler reader before storing it. update is synchronized, so updates run one at a
 * time, while record reads the fields without locking and gives null before the first update.
 */
package com.raltatia.sdk.common.measurements.base

import android.os.Build
import android.telephony.ServiceState
import app.calendar.style.CalendarItemStyle
import app.locator.DeviceSdk
import io.sentry.hints.i_2
import result.CoreResultItem
import tasks.TaskScheduler

// The service state that the telephony callback last gave, and when; the service-state reader (TaskScheduler)
// reads from it the values that its string and parcel forms hold.
class ServiceStateUpdater(private val deviceSdk: DeviceSdk) {
    @JvmField
    val reader = TaskScheduler(ServiceStateStringParser(), deviceSdk, i_2.s, CalendarItemStyle())

    @Volatile
    @JvmField
    var serviceState: ServiceState? = null

    @Volatile
    @JvmField
    var updateTime: Long? = null

    @Synchronized
    fun update(state: ServiceState) {
        reader.onServiceStateChanged(state, null)
        serviceState = state
        // Wall-clock milliseconds, carried with the state into the record.
        updateTime = System.currentTimeMillis()
    }

    // The last service state as the core result carries it (MetricsMapper's SS_ keys).
    fun record(): CoreResultItem.ServiceState? = serviceState?.let {
        // cellBandwidths exists from API 28, so older devices record null. contentToString renders
        // the array as bracketed text, such as "[20000]".
        CoreResultItem.ServiceState(it.isManualSelection, it.roaming, it.operatorAlphaLong, it.operatorNumeric, it.state,
            stringValue = it.toString(), cellBandwidths = if (deviceSdk.sdkInt >= Build.VERSION_CODES.P) it.cellBandwidths.contentToString() else null,
            updateTime = updateTime)
    }
}
