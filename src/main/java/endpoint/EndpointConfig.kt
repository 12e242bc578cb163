/*
 * Gives app.speedconfig.EndpointEntry the name EndpointConfig in the endpoint package.
 */
package endpoint

typealias EndpointConfig = app.speedconfig.EndpointEntry
