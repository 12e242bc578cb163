/*
 * A mutable holder in which each corner has a treatment for its shape and a size, and each edge
 * has a treatment. Every field starts null, and the int passed to the constructor is ignored.
 */
package appearance

import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.EdgeTreatment

// The four corners and edges of a shape (Material ShapeAppearanceModel's parts).
class ConfigSnapshot(@Suppress("UNUSED_PARAMETER") kind: Int) {
    @JvmField var topLeft: CornerTreatment? = null
    @JvmField var topRight: CornerTreatment? = null
    @JvmField var bottomRight: CornerTreatment? = null
    @JvmField var bottomLeft: CornerTreatment? = null
    /**
     * Sizes are kept apart from the treatments, so a corner's shape and its size can be set
     * independently.
     */
    @JvmField var topLeftSize: CornerSize? = null
    @JvmField var topRightSize: CornerSize? = null
    @JvmField var bottomRightSize: CornerSize? = null
    @JvmField var bottomLeftSize: CornerSize? = null
    @JvmField var topEdge: EdgeTreatment? = null
    @JvmField var rightEdge: EdgeTreatment? = null
    @JvmField var bottomEdge: EdgeTreatment? = null
    @JvmField var leftEdge: EdgeTreatment? = null
}
