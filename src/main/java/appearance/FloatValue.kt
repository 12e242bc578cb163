package appearance

// An absolute corner size.
class FloatValue(@JvmField val size: Float) : ConfigBase()
