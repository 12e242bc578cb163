/*
 * Until pattern is set, find always returns null.
 */
package patterns

import java.util.regex.Pattern

// Finds the first group (or the whole match) of the configured pattern.
class PatternMatcher {
    @JvmField
    var pattern: Pattern? = null

    fun find(text: String): String? {
        val m = (pattern ?: return null).matcher(text)
        if (!m.find()) return null
        // With groups, only group 1 is returned; "id=(\d+)" on "id=42" gives "42".
        return if (m.groupCount() > 0) m.group(1) else m.group()
    }
}
