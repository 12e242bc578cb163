/*
 * drawableStateChanged calls refreshDrawableState on the held view, which makes it query its state
 * again.
 */
package tasks2

import android.view.View

// A list view's pending hover state; the runnable clears it and refreshes the drawable state.
class ViewTransitionHolder(@JvmField val view: View) {
    @JvmField
    var hoverResolver: Runnable? = null

    fun drawableStateChanged() = view.refreshDrawableState()
}
