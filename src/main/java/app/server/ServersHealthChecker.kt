/*
 * A class with no members; its instances carry no state.
 */
package app.server

class ServersHealthChecker
