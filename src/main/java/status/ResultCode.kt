/*
 * Makes the probe result code type reachable under the status package name.
 */
package status

typealias ResultCode = probe.ResultCode
