package measurement

/**
 * Gives a nullable comparable by which items can be ordered.
 */
interface ItemSortKey {
    fun sortKey(): Comparable<*>?
}
