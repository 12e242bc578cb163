/*
 * Keeps only a reference to its MeasurementComponentHost.
 */
package measurement

class ServiceConnectionFactory(@JvmField val host: MeasurementComponentHost)
