/*
 * Declares one lookup from a resource and a URL format to a ResolvedUrl, which may be null.
 */
package resolution

import videotest.ResolvedUrl

// Turns a configured video resource into a playable URL; urlFormat builds the page URL from it.
interface ResourceGetter {
    fun getResource(resource: String, urlFormat: String): ResolvedUrl?
}
