package p

import android.graphics.Rect
import android.graphics.drawable.Drawable

// CardView's shadow drawable: a max elevation, an elevation and the padding flags.
abstract class a_2 : Drawable() {
    @JvmField var a = 0f
    @JvmField var e = 0f
    @JvmField var f = false
    @JvmField var g = false

    open fun b(bounds: Rect?) {}
}
