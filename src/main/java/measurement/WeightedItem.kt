/*
 * Anything that has an integer weight, such as VideoTest, whose weight is its probability.
 */
package measurement

interface WeightedItem {
    val weight: Int
}
