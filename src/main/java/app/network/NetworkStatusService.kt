/*
 * Holds a NetworkStatusMapper from app.status; it declares no behaviour of its own.
 */
package app.network

import app.status.NetworkStatusMapper

class NetworkStatusService(@JvmField val mapper: NetworkStatusMapper)
