package measurement

/**
 * Holds a dispatcher with a session time and a timestamp, all fixed at construction.
 */
class ForegroundTracker(@JvmField val dispatcher: TrackerDispatcher, @JvmField val sessionTime: Long, @JvmField val timestamp: Long)
