/*
 * Makes the job data repository reachable under the shared package name.
 */
package shared

typealias SharedJobData = app.data.SharedJobDataRepository
