/*
 * Event whose only payload is one selected map filter.
 */
package mapstats

import preferences.MapFilter

data class UpdateFilterSelected(
    val filter: MapFilter
) : MapAndStatsEvent()
