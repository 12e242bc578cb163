/*
 * Holds one compile-time integer constant, VALUE, set to zero.
 */
package app.constants

object ClientConstants {
    const val VALUE = 0
}
