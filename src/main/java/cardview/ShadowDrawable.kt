/*
 * Base drawable that keeps the card shadow's corner radius, padding and inset flags. updateBounds
 * does nothing unless a subclass overrides it.
 */
package cardview

import android.graphics.Rect
import android.graphics.drawable.Drawable

// CardView's shadow drawable: its corner radius, its padding (the max elevation) and the inset flags.
abstract class ShadowDrawable : Drawable() {
    @JvmField var radius = 0f
    @JvmField var padding = 0f
    @JvmField var insetForPadding = false
    @JvmField var insetForRadius = false

    open fun updateBounds(bounds: Rect?) {}
}
