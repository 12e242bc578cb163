package measurement

import kotlin.random.Random

object WeightedItemPicker {
    @JvmStatic
    fun pickWeightedItem(list: List<WeightedItem>): WeightedItem {
        val scope = HashMap<Int, WeightedItem>()
        val sortedValid = list
            .filter { it.weight > 0 }
            .sortedBy { it.weight }

        // Keys are running weight totals, so each item owns the slice up to its total
        sortedValid.fold(0) { acc, item ->
            scope[acc + item.weight] = item
            acc + item.weight
        }

        // Draws 1..100, so weights are read as percentages: for weights 20 and 30 the totals are
        // 20 and 50, and a draw of 35 picks the 30 item.
        val random = Random.nextInt(100) + 1
        var prev = 0
        for ((key, value) in scope.toSortedMap()) {
            if (random in (prev + 1..key)) {
                return value
            }
            prev = key
        }
        // Draws above the total fall back to a uniform pick that can return zero-weight items; an
        // empty list throws.
        return list.random()
    }
}
