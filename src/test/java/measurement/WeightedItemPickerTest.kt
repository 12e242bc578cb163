/*
 * WeightedItemPicker is checked on an Item that only carries a weight: weight 100 beats weight 0
 * in all 200 draws, and with a total under 100 both items turn up within 400 draws.
 */
package measurement

import org.junit.Assert.assertEquals
import org.junit.Test

class WeightedItemPickerTest {
    private data class Item(override val weight: Int) : WeightedItem

    @Test
    fun picksByPercentWeightsAndFallsBackToUniformAboveTheTotal() {
        val full = Item(100)
        val never = Item(0)
        repeat(200) { assertEquals(full, WeightedItemPicker.pickWeightedItem(listOf(never, full))) }

        // Weights 10 and 0 leave draws 11..100 to the uniform fallback, which may pick the zero item.
        val small = Item(10)
        val picks = (1..400).map { WeightedItemPicker.pickWeightedItem(listOf(small, never)) }.toSet()
        assertEquals(setOf(small, never), picks)
    }
}
