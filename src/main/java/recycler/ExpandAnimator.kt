/*
 * Pairs the state code, which starts at 0, with an animator running from 0 to 1.
 */
package recycler

import android.animation.ValueAnimator

// A scroller's show/hide fade: its state (1 shown-animating, 2 shown, 3 hiding) and animator.
class ExpandAnimator {
    @JvmField
    var animationState = 0

    @JvmField
    val showHideAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
}
