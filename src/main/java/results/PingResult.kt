/*
 * Names app.results.SpeedTestSummary as PingResult, adding no fields or behaviour.
 */
package results

typealias PingResult = app.results.SpeedTestSummary
