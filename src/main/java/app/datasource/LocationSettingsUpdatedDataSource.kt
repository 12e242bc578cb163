package app.datasource

import android.location.LocationManager
import app.locator.LocationSettingsRepository
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

class LocationSettingsUpdatedDataSource(@JvmField val repository: LocationSettingsRepository) :
    TriggerDataSource(mapOf(LocationManager.PROVIDERS_CHANGED_ACTION to TriggerType.LOCATION_ENABLED_OPTIONAL)) {
    override fun typeFor(intent: android.content.Intent): TriggerType =
        if (repository.isLocationEnabled()) TriggerType.LOCATION_ENABLED_OPTIONAL else TriggerType.LOCATION_DISABLED_OPTIONAL
}
