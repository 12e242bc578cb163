/*
 * The text is swapped only in onAnimationEnd, so the old text stays visible until the fade-out
 * completes. The start and repeat callbacks do nothing.
 */
package timeviews

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import timestamps.TimeLabel

// When the label has faded out, shows the new text and fades it back in.
class FadeOutListener(private val view: TimeLabel, private val text: String) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.label.text = text
        // Runs for 250 ms, from fully transparent to opaque.
        view.label.startAnimation(AlphaAnimation(0.0f, 1.0f).apply { duration = 250L })
    }
}
