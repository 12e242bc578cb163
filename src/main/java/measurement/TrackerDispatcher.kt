/*
 * Keeps only a reference to its owner.
 */
package measurement

class TrackerDispatcher(@JvmField val owner: Any)
