/*
 * An empty class with no members or constructor arguments.
 */
package app.update

class ServerUpdater
