/*
 * Makes the time period enum reachable under the timeperiod package name.
 */
package timeperiod

typealias TimePeriod = time.TimePeriod
