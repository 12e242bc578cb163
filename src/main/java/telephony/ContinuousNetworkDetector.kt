/*
 * Makes the continuous network detector reachable under the telephony package name.
 */
package telephony

typealias ContinuousNetworkDetector = app.detection.ContinuousNetworkDetector
