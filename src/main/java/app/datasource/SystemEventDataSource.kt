/*
 * Maps kind to one trigger type, handing it to the base as a one-element set and keeping it in
 * triggerType; kinds outside 0 to 2 throw IndexOutOfBoundsException.
 */
package app.datasource

import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// kind 0 = device boot, 1 = shutdown, 2 = Wi-Fi scan results available.
class SystemEventDataSource(kind: Int) : TriggerDataSource(setOf(TYPES[kind])) {
    @JvmField
    val triggerType: TriggerType = TYPES[kind]

    companion object {
        private val TYPES = listOf(TriggerType.DEVICE_BOOT, TriggerType.DEVICE_SHUTDOWN, TriggerType.WIFI_SCAN)
    }
}
