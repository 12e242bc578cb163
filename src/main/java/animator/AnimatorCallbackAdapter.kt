/*
 * Bridges Animator end events to AnimationCallback; the other events keep
 * AnimatorListenerAdapter's empty bodies.
 */
package animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import anim.AnimationCallback

// Tells the callback when the animation ends.
class AnimatorCallbackAdapter(private val callback: AnimationCallback, private val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = callback.onAnimationDone()
}
