/*
 * A MeasurementComponent that adds firstRunTime, an AtomicLong starting at 0 that can be read and
 * updated without locks.
 */
package measurement

class UploadScheduler(host: MeasurementComponentHost) : MeasurementComponent(host) {
    @JvmField
    val firstRunTime = java.util.concurrent.atomic.AtomicLong()
}
