package mapstats

/**
 * Sealed, so all of its subclasses are known at compile time and a when over it can be exhaustive.
 */
sealed class MapAndStatsEvent
