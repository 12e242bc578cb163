/*
 * Functional interface for an action with no arguments or result.
 */
package commands

fun interface Command {
    fun run()
}
