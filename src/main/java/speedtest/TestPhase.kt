/*
 * Makes the test phase type reachable under the speedtest package name.
 */
package speedtest

typealias TestPhase = app.speedtest.TestPhase
