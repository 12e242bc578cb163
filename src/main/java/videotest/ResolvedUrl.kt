/*
 * hasUrl is false for an empty or whitespace-only url. UnresolvedUrl passes an empty string, so
 * its hasUrl is always false.
 */
package videotest

// A playable URL produced by a resolver (or the configured resource itself).
open class ResolvedUrl(@JvmField val url: String, @JvmField val isLive: Boolean = false) {
    fun hasUrl(): Boolean = url.isNotBlank()
}
