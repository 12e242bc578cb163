/*
 * Lets package jobresult refer to results.IcmpPingJobResult without an import.
 */
package jobresult

typealias IcmpPingJobResult = results.IcmpPingJobResult
