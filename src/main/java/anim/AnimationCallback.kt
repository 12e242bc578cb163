/*
 * Declares a single callback that fires once an animation has finished.
 */
package anim

interface AnimationCallback {
    fun onAnimationDone()
}
