package app.formatter

class ValueFormatter(@JvmField val kind: Int)
