/*
 * On each frame, the animator's animatedFraction picks a colour between the transition's ends, and
 * the kind decides which view receives it.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.view.View

// Applies each animation frame's colour: kind 2 to a Meteor, kind 3 to a SmoothProgressBar's tint.
class ViewUpdateListener(
    private val view: View,
    private val transition: ColorTransition,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedFraction has already passed through the animator's interpolator, so an eased
        // animation eases the colour as well.
        val color = transition.colorAt(animation.animatedFraction)
        // Any kind other than 2 takes the SmoothProgressBar path, and each cast throws
        // ClassCastException when the view's type does not match. mutate gives the bar its own
        // drawable state, so the tint does not spread to other users of that drawable.
        if (kind == 2) {
            (view as Meteor).setColor(color)
            view.invalidate()
        } else {
            // The bar keeps its target in color, so the tint is set without setColor.
            (view as SmoothProgressBar).progressDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            view.invalidate()
        }
    }
}
