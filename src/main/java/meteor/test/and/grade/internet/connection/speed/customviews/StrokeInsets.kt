/*
 * For example, x 100 with stroke width 8 and divisor 2 gives 96, moving x in by half the stroke.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.graphics.Paint

object StrokeInsets {
    // x less the paint's stroke width divided by divisor.
    @JvmStatic
    fun inset(divisor: Float, x: Float, paint: Paint): Float = x - paint.strokeWidth / divisor
}
