package measurement

// How long a location job waits for the fix that it asks for.
class LocationConfig(@JvmField val timeoutMs: Long = 10_000L)
