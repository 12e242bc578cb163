/*
 * PageUrlResolver passes every extracted URL through this before wrapping it as ResolvedUrl.
 */
package pageresolvers

// Turns an encoded stream URL found by a resolver into a playable one.
interface UrlDecoder {
    fun decode(encoded: String): String
}
