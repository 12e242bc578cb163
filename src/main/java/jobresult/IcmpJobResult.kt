/*
 * Lets package jobresult refer to results.IcmpJobResult without an import.
 */
package jobresult

typealias IcmpJobResult = results.IcmpJobResult
