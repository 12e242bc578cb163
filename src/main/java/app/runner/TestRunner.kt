package app.runner

// The recorder of a measurement run (kind 4 is the per-job recorder).
open class TestRunner(@JvmField val kind: Int)
