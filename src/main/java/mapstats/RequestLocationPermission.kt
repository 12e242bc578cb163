package mapstats

/**
 * A stateless singleton event; every use shares this one instance.
 */
object RequestLocationPermission : MapAndStatsEvent()
