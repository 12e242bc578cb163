/*
 * Holds one timestamp as a long, fixed at construction.
 */
package timestamps

class TimedRecord(@JvmField val timestamp: Long)
