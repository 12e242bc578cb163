/*
 * Re-exports app.speedconfig.EndpointEntry under the same name in the endpoints package.
 */
package endpoints

typealias EndpointEntry = app.speedconfig.EndpointEntry
