/*
 * Lets package jobresult refer to jobs.JobResult without an import.
 */
package jobresult

typealias JobResult = jobs.JobResult
