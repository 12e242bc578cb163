/*
 * Makes the network package's NetworkMonitor usable under this package too.
 */
package app.connectivity

typealias NetworkMonitor = app.network.NetworkMonitor
