/*
 * Wraps a position that may be null.
 */
package measurement

class SortableItem(@JvmField val position: Int?)
