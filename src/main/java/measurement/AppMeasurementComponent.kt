package measurement

/**
 * Adds nothing to MeasurementComponent; it only gives the host another component type.
 */
class AppMeasurementComponent(host: MeasurementComponentHost) : MeasurementComponent(host)
