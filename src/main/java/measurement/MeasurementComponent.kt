/*
 * Marks a component initialized exactly once: a second initialize throws IllegalStateException
 * before the host's initializedCount changes.
 */
package measurement

// A part of the measurement host that counts itself in when initialized.
open class MeasurementComponent(@JvmField val host: MeasurementComponentHost) {
    @JvmField
    var initialized = false

    fun initialize() {
        check(!initialized) { "Can't initialize twice" }
        initialized = true
        host.initializedCount++
    }
}
