/*
 * backgroundFlag is an AtomicBoolean, so threads can read and flip it without locking.
 */
package measurement

import java.util.concurrent.atomic.AtomicBoolean

class MeasurementPreferences {
    @JvmField
    val backgroundFlag = AtomicBoolean(false)
}
