/*
 * URLDecoder turns '+' and %20 into spaces, so 'a%20b+c' gives 'a b c'; a malformed escape throws
 * IllegalArgumentException.
 */
package media3

import java.net.URLDecoder
import pageresolvers.UrlDecoder

// Default stream-URL decoder: URL-decodes the value found in the page.
class Media3Helper : UrlDecoder {
    override fun decode(encoded: String): String = URLDecoder.decode(encoded, "UTF-8")
}
