package mapstats

import results.ResultFilter

/**
 * This event carries the newly selected result filter.
 */
data class UpdateFilterSelected(
    val filter: ResultFilter
) : ConfigEvent()
