/*
 * Each colorAt call creates a new ArgbEvaluator; a fraction of 0 gives from and 1 gives to.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ArgbEvaluator

// The ARGB colour between from and to at a fraction 0..1.
class ColorTransition(private val from: Int, private val to: Int) {
    fun colorAt(fraction: Float): Int = ArgbEvaluator().evaluate(fraction, from, to) as Int
}
