/*
 * An alias for app.results.UdpTestRecord within the results package.
 */
package results

typealias ThroughputJobResult = app.results.UdpTestRecord
