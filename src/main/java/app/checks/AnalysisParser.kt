/*
 * Holds argument checks that throw IllegalArgumentException on failure; checkDimension returns
 * zero and positive values unchanged.
 */
package app.checks

// Argument checks (Preconditions).
object AnalysisParser {
    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkDimension(value: Int): Int {
        if (value < 0) throw IllegalArgumentException("Dimension must be non-negative")
        return value
    }
}
