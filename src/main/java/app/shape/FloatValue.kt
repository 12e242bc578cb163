/*
 * getCornerSize ignores the bounds and returns the stored number as a Float, so a value of 8 gives
 * 8.0f for a view of any size.
 */
package app.shape

import android.graphics.RectF
import com.google.android.material.shape.CornerSize

// A fixed corner size.
class FloatValue(@JvmField val value: Number) : CornerSize {
    override fun getCornerSize(bounds: RectF): Float = value.toFloat()
}
