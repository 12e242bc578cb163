/*
 * Keeps the NetworkStatusService it is given and has no behavior of its own.
 */
package app.status

import app.network.NetworkStatusService

class NetworkStatusRepository(@JvmField val service: NetworkStatusService)
