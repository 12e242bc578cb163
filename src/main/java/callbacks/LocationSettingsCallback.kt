/*
 * Stores the new location state in the view model and calls refreshState. It then emits an update
 * that wraps uiState as it stands after that refresh.
 */
package callbacks

import locationstate.LocationState
import mapstats.MapAndStatsViewModel
import mapstats.UpdateUiState

// The map and stats model's follower of the location setting; kind is the caller's tag.
class LocationSettingsCallback(private val viewModel: MapAndStatsViewModel, private val kind: Int) {
    fun onLocationStateChanged(state: LocationState) {
        viewModel.statsState = state
        viewModel.refreshState()
        viewModel.emitState(UpdateUiState(state = viewModel.uiState))
    }
}
