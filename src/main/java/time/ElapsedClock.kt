/*
 * A clock abstraction with a single elapsedRealtime reading.
 */
package time

interface ElapsedClock {
    fun elapsedRealtime(): Long
}
