/*
 * Wall-clock milliseconds from System.currentTimeMillis, not Android's SystemClock.
 */
package time

class SystemClock {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
