/*
 * Tracks one chosen index, -1 meaning none; select stores any value without checking it against
 * size.
 */
package selection

class IndexSelector(val size: Int) {
    var selected = -1

    fun select(i: Int) {
        selected = i
    }
}
