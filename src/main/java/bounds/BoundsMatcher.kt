/*
 * Each of four edge comparisons is checked against its own nibble of flags. An empty nibble skips
 * that check; otherwise the result of compare must hit a set bit in the nibble.
 */
package bounds

// Compares a child's edges with its parent's against the requested flags (4 bits per edge pair).
class BoundsMatcher {
    @JvmField var flags = 0
    @JvmField var parentStart = 0
    @JvmField var parentEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    /**
     * Returns 1 when x > y, 2 when they are equal and 4 when x < y. For example, flags 0x3 with
     * equal starts gives 2, and 3 and 2 shares a bit, so the check passes.
     */
    private fun compare(x: Int, y: Int): Int = if (x > y) 1 else if (x == y) 2 else 4

    fun matches(): Boolean {
        if (flags and 0x7 != 0 && flags and compare(childStart, parentStart) == 0) return false
        if (flags and 0x70 != 0 && flags and (compare(childStart, parentEnd) shl 4) == 0) return false
        if (flags and 0x700 != 0 && flags and (compare(childEnd, parentStart) shl 8) == 0) return false
        if (flags and 0x7000 != 0 && flags and (compare(childEnd, parentEnd) shl 12) == 0) return false
        return true
    }
}
