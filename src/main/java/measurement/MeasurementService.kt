/*
 * Keeps only a reference to its MeasurementComponentHost.
 */
package measurement

class MeasurementService(@JvmField val host: MeasurementComponentHost)
