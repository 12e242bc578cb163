/*
 * Makes jobs.JobResult usable from package job under the same name.
 */
package job

typealias JobResult = jobs.JobResult
