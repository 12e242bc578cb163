/*
 * One atomic counter, advanced by newId.
 */
package app.jobs

import java.util.concurrent.atomic.AtomicLong

// Hands out result ids: increasing and unique within the process, starting from the wall clock.
open class JobIdFactory {
    private val last = AtomicLong(System.currentTimeMillis())

    /**
     * The first id is the construction time in milliseconds plus one.
     */
    fun newId(): Long = last.incrementAndGet()
}
