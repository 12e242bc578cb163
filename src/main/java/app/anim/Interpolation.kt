/*
 * Blends two ints linearly and rounds; fraction 0.25 from 0 to 100 gives 25.
 */
package app.anim

object Interpolation {
    @JvmStatic
    fun lerp(fraction: Float, start: Int, end: Int): Int = start + Math.round(fraction * (end - start))
}
