/*
 * Lets app.network code name app.network.state.NetworkTypeMapper; both names are one class.
 */
package app.network

typealias NetworkTypeMapper = app.network.state.NetworkTypeMapper
