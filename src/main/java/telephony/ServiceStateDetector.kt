/*
 * Makes the service state detector reachable under the telephony package name.
 */
package telephony

typealias ServiceStateDetector = app.detection.ServiceStateDetector
