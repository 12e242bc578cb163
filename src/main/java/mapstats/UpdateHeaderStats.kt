/*
 * Event carrying the loaded header stats to observers.
 */
package mapstats

import headerstats.HeaderStates

data class UpdateHeaderStats(val headerStates: HeaderStates) : MapAndStatsEvent()
