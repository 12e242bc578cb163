/*
 * Horizontal padding is the shadow size and vertical padding is 1.5 times it. With corner padding
 * on, each adds (1 − cos 45°) × corner radius. For example, size 4 and radius 10 give 4 + 2.93 ≈
 * 6.93 horizontal and 6 + 2.93 ≈ 8.93 vertical.
 */
package cardview

// CardView's shadow padding for an elevation (RoundRectDrawableWithShadow).
object ShadowPadding {
    private const val COS_45 = 0.7071067811865476
    private const val SHADOW_MULTIPLIER = 1.5f

    @JvmStatic
    fun calculateHorizontalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        if (addPaddingForCorners) (maxShadowSize + (1 - COS_45) * cornerRadius).toFloat() else maxShadowSize

    @JvmStatic
    fun calculateVerticalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        if (addPaddingForCorners) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius).toFloat()
        else maxShadowSize * SHADOW_MULTIPLIER
}
