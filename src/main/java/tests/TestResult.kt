package tests

// The fastest endpoint found so far and its HEAD round trip.
class TestResult(@JvmField val url: String, @JvmField val latencyMs: Long)
