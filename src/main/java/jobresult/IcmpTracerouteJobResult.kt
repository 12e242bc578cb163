/*
 * Lets package jobresult refer to results.IcmpTracerouteJobResult without an import.
 */
package jobresult

typealias IcmpTracerouteJobResult = results.IcmpTracerouteJobResult
