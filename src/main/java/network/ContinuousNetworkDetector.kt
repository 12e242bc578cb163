/*
 * Lets code in this package use app.detection.ContinuousNetworkDetector under a short name.
 */
package network

typealias ContinuousNetworkDetector = app.detection.ContinuousNetworkDetector
