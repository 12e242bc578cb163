/*
 * Holds a SpeedTestApi fixed at construction; it is not app.network.LocationRepository.
 */
package app.repository

import app.api.SpeedTestApi

class LocationRepository(@JvmField val api: SpeedTestApi)
