/*
 * Event carrying the view model's current UI state object, not a copy.
 */
package mapstats

data class UpdateUiState(val state: MapAndStatsUiState) :
    MapAndStatsEvent()
