/*
 * Drives the map-and-stats screen. subscribe builds a fresh UI state and emits it, starts location
 * updates when permission is held, launches header-stat loading and registers a settings callback;
 * unsubscribe removes the location updates and that callback again. Location fixes arrive through
 * onLocationChanged, which writes into the shared uiState and emits it again. loadResults picks
 * one loader extension from the stored filter and launches it in viewModelScope, and each loader
 * emits a marker event.
 */
package mapstats

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import callbacks.LocationSettingsCallback
import kotlinx.coroutines.launch
import location.LocationRepository
import location.LocationUpdateListener
import locationsettings.LocationSettingsDataSource
import locationstate.LocationState
import permissions.PermissionChecker
import preferences.MapFilter
import preferences.PreferencesManager
import speedtest.SpeedtestResultPuller
import viewmodel.BaseViewModel

class MapAndStatsViewModel(
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationRepository,
    val locationSettingsDataSource: LocationSettingsDataSource,
    val preferencesManager: PreferencesManager,
    val speedtestResultPuller: SpeedtestResultPuller
) : BaseViewModel(), LocationUpdateListener {

    /**
     * Stays true until the first refreshLocation call and lets that call ask for permission
     * without being forced.
     */
    var firstLoad = true
    var uiState = MapAndStatsUiState(
        selectedFilter = loadSelectedFilter()
    )

    var statsState = LocationState(false)

    val locationListener = LocationSettingsCallback(this, 1)

    /**
     * Null fixes are ignored; otherwise the same uiState instance is changed and emitted again, so
     * references emitted earlier also see the new location.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            val state = uiState
            state.location = location
            emitState(UpdateUiState(state = state))
        }
    }

    override fun unsubscribe() {
        val callback = locationRepository.locationCallback
        locationRepository.locationClient.removeLocationUpdates(callback)
        locationSettingsDataSource.removeCallback(locationListener)
    }

    override fun subscribe(context: Context) {
        val permissionsGranted = permissionChecker.hasLocationPermission()
        val state = MapAndStatsUiState(
            locationPermissionsGranted = permissionsGranted,
            locationEnabled = statsState.enabled,
            selectedFilter = loadSelectedFilter()
        )
        uiState = state
        emitState(UpdateUiState(state = state))

        // The listener is set even when permission is missing, before any updates are started.
        locationRepository.listener = this
        if (permissionsGranted) {
            locationRepository.startUpdates()
        }

        viewModelScope.launch { HeaderStatsLoader() }
        locationSettingsDataSource.addCallback(locationListener)
    }

    fun loadSelectedFilter(): MapFilter {
        val selectedFilterValue = PreferencesManager.getPreferences()
            .getInt("pref_map_filter", MapFilter.ALL.value)
        return MapFilter.getSelectedFilterFromValue(selectedFilterValue)
    }

    /**
     * Updates uiState in place without emitting it; observers see these changes only with the next
     * emitted state.
     */
    fun refreshState() {
        val state = uiState
        state.locationPermissionsGranted = permissionChecker.hasLocationPermission()
        state.locationEnabled = statsState.enabled
        state.selectedFilter = loadSelectedFilter()
    }

    fun refreshLocation(forced: Boolean) {
        if (permissionChecker.hasLocationPermission()) {
            if (statsState.enabled) {
                locationRepository.requestLocation()
            }
        } else {
            // Example: with no permission, the first call asks for it, but a later unforced call
            // stays silent, because firstLoad is cleared below whichever branch ran.
            if (firstLoad || forced) {
                emitEvent(RequestLocationPermission)
            }
        }
        firstLoad = false
    }

    fun loadResults() {
        when (loadSelectedFilter()) {
            MapFilter.ALL -> viewModelScope.launch { AllTimeResultsLoader() }
            MapFilter.BEST -> viewModelScope.launch { BestResultLoader() }
            MapFilter.WORST -> viewModelScope.launch { WorstResultLoader() }
        }
    }
}
