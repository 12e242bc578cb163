/*
 * Lets package jobs refer to app.jobs.JobIdFactory under this name.
 */
package jobs

typealias JobIdFactory = app.jobs.JobIdFactory
