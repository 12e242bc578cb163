/*
 * fromStyle passes the context, style id and overlay id to Material's
 * ShapeAppearanceModel.builder. It returns the builder without building it, so callers can still
 * change corners before calling build().
 */
package app.shape

import android.content.Context
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel

// Material's ShapeAppearanceModel builder from a shape appearance style and its overlay.
object ConfigSnapshot {
    /**
     * JvmStatic lets Java callers write ConfigSnapshot.fromStyle without going through INSTANCE.
     */
    @JvmStatic
    fun fromStyle(context: Context, styleResId: Int, overlayResId: Int, defaultCornerSize: CornerSize): ShapeAppearanceModel.Builder =
        ShapeAppearanceModel.builder(context, styleResId, overlayResId)
}
