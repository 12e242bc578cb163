/*
 * Another name for the app.speedconfig entry type, so both packages share one class.
 */
package app.speedtest

typealias EndpointEntry = app.speedconfig.EndpointEntry
