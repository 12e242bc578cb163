/*
 * One-method contract for passing on a caught throwable together with a message.
 */
package background

// Receives the errors that the video resolvers catch.
interface ErrorReporter {
    fun reportError(e: Throwable, message: String)
}
