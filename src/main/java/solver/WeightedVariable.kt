/*
 * Holds a fixed array of nine float weights, all starting at zero.
 */
package solver

class WeightedVariable {
    @JvmField
    val weights = FloatArray(9)
}
