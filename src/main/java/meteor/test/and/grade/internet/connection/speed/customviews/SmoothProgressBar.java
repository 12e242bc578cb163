/*
 * Progress bar whose tint is either set at once through a color filter or blended toward a new
 * color by an animator. The color field always holds the last requested color, and both setters
 * ignore a request for the current value.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {
    public int colorChangeAnimationDuration = 900;
    public int color = 0;

    public SmoothProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void animateColor(int color) {
        if (color == this.color)
            return;
        // The first call blends from 0, transparent black, because color starts unset.
        final ColorTransition transition = new ColorTransition(this.color, color);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(colorChangeAnimationDuration);
        animator.addUpdateListener(new ViewUpdateListener(SmoothProgressBar.this, transition, 3));
        animator.start();
        // Stored right after the animation starts, so a later call blends from this target and
        // setColor with the same value returns early.
        this.color = color;
    }

    public void setColor(int color) {
        if (color == this.color)
            return;
        this.color = color;
        // mutate keeps the SRC_ATOP tint from spreading to other bars that share the same drawable
        // state.
        getProgressDrawable().mutate().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setColorChangeAnimationDuration(int millis) {
        if (millis == this.colorChangeAnimationDuration)
            return;
        this.colorChangeAnimationDuration = millis;
    }
}
