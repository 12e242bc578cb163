/*
 * Lets code in this package use app.detection.ServiceStateDetector under a short name.
 */
package network

typealias ServiceStateDetector = app.detection.ServiceStateDetector
