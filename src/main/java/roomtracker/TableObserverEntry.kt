/*
 * Wraps a callback and forwards each set of table IDs to it unchanged.
 */
package roomtracker

class TableObserverEntry(private val onTables: (Set<Int>) -> Unit) {
    fun notifyTables(tableIds: Set<Int>) = onTables(tableIds)
}
