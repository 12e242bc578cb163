/*
 * Carries one integer rank, fixed when the item is built.
 */
package ranking

class RankedItem(@JvmField val rank: Int)
