/*
 * On a matching event, reads whether location is enabled right now and fires the mandatory and
 * then the optional trigger for that state.
 */
package app.datasource

import app.locator.LocationSettingsRepository
import app.system.SystemEvent
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// Location turned on or off, told to the tasks that need location (MANDATORY) and to those that may use it (OPTIONAL).
class LocationSettingsUpdatedDataSource(@JvmField val repository: LocationSettingsRepository) :
    TriggerDataSource(setOf(TriggerType.LOCATION_ENABLED_OPTIONAL)) {
    override fun onEvent(event: SystemEvent) {
        if (typeFor(event) == null) return
        val enabled = repository.isLocationEnabled()
        // Both triggers fire on every matching event, even when the setting has not changed.
        fire(if (enabled) TriggerType.LOCATION_ENABLED_MANDATORY else TriggerType.LOCATION_DISABLED_MANDATORY)
        fire(if (enabled) TriggerType.LOCATION_ENABLED_OPTIONAL else TriggerType.LOCATION_DISABLED_OPTIONAL)
    }
}
