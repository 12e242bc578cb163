/*
 * registeredTriggers copies the values while holding the map's monitor, so later map changes never
 * alter the returned list.
 */
package app.trigger

import app.triggerbase.Trigger

// The registered trigger of each type.
class TriggerRegistryDataSource(@Suppress("UNUSED_PARAMETER") kind: Int) {
    @JvmField
    val triggers = HashMap<TriggerType, Trigger>()

    fun registeredTriggers(): List<Trigger> = synchronized(triggers) { ArrayList(triggers.values) }
}
