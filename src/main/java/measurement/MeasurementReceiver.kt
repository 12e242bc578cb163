/*
 * A MeasurementComponent with no extra state; initializing it raises the host's initializedCount.
 */
package measurement

class MeasurementReceiver(host: MeasurementComponentHost) : MeasurementComponent(host)
