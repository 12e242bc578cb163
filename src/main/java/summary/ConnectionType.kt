/*
 * The three connection kinds a summary can report, NONE included.
 */
package summary

enum class ConnectionType {
    MOBILE,
    WIFI,
    NONE
}
