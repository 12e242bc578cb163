/*
 * A WorkerScheduler that carries one eligibility value, starting at 0.
 */
package measurement

class MeasurementSettings : WorkerScheduler() {
    @JvmField
    var eligibility = 0L

    fun getEligibility() = eligibility
}
