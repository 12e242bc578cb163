/*
 * Implementations receive only the raw response text as input.
 */
package live

// Tells from a resolver response whether the stream is live.
interface LiveVideoChecker {
    fun isLive(response: String): Boolean
}
