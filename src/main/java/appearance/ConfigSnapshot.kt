package appearance

import io.sentry.config.a_2

// The four corners and edges of a shape (Material ShapeAppearanceModel's parts).
class ConfigSnapshot(@Suppress("UNUSED_PARAMETER") kind: Int) {
    @JvmField var topLeft: a_2? = null
    @JvmField var topRight: a_2? = null
    @JvmField var bottomRight: a_2? = null
    @JvmField var bottomLeft: a_2? = null
    @JvmField var topLeftSize: ConfigBase? = null
    @JvmField var topRightSize: ConfigBase? = null
    @JvmField var bottomRightSize: ConfigBase? = null
    @JvmField var bottomLeftSize: ConfigBase? = null
    @JvmField var topEdge: MutableValue? = null
    @JvmField var rightEdge: MutableValue? = null
    @JvmField var bottomEdge: MutableValue? = null
    @JvmField var leftEdge: MutableValue? = null
}
