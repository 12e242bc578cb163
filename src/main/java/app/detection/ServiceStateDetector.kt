/*
 * Gives the measurement package's ServiceStateDetector a name in the detection package.
 */
package app.detection

typealias ServiceStateDetector = app.measurement.ServiceStateDetector
