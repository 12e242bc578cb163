package appearance

// A straight edge.
open class MutableValue
