/*
 * Re-exports the app's connection repository under the connection package.
 */
package connection

typealias ConnectionRepository = app.connection.ConnectionRepository
