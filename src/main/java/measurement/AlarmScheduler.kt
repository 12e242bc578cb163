package measurement

/**
 * A measurement component tagged with an integer kind that is fixed at construction.
 */
class AlarmScheduler(host: MeasurementComponentHost, @JvmField val kind: Int) : MeasurementComponent(host)
