/*
 * A TypedArray from this array is indexed in the same order, so insetLeft is index 0 and
 * insetBottom is index 3.
 */
package app.resources

// Attribute arrays for obtainStyledAttributes, sorted by id as aapt sorts styleables.
object StyleableArrays {
    @JvmField
    val calendarItem = intArrayOf(
        android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom
    )
}
