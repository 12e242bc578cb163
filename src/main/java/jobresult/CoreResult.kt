/*
 * Lets package jobresult refer to results.CoreResult without an import.
 */
package jobresult

typealias CoreResult = results.CoreResult
