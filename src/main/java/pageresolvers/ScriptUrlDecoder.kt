/*
 * Example: "abcdef" with script "r,s2,w1" reverses to "fedcba", drops two to "dcba" and swaps to
 * "cdba".
 */
package pageresolvers

// Applies the configured operations ("r" reverse, "sN" drop N, "wN" swap 0 and N) in order.
class ScriptUrlDecoder(@JvmField val script: String) : UrlDecoder {
    override fun decode(encoded: String): String {
        val chars = StringBuilder(encoded)
        for (op in script.split(',', ' ', ';').filter { it.isNotBlank() }) {
            // Letters it does not know are skipped, and a missing or non-numeric count counts as
            // 0.
            val n = op.drop(1).toIntOrNull() ?: 0
            when (op[0]) {
                'r' -> chars.reverse()
                's' -> chars.delete(0, minOf(n, chars.length))
                'w' -> if (n < chars.length) {
                    val c = chars[0]; chars.setCharAt(0, chars[n]); chars.setCharAt(n, c)
                }
            }
        }
        return chars.toString()
    }
}
