/*
 * On every frame, stores the animated value at this index of the Meteor's offsets and asks the
 * view to redraw. The animator must produce Float values, or the cast throws.
 */
package animators

import android.animation.ValueAnimator
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor

// Moves the Meteor's line i to each animation frame's length.
class AnimationUpdateListener(private val meteor: Meteor, private val index: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        meteor.offsets[index] = animation.animatedValue as Float
        meteor.invalidate()
    }
}
