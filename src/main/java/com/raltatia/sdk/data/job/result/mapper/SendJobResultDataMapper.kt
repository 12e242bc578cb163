/*
 * Gives the job-result data mapper a second name in this package.
 */
package com.raltatia.sdk.data.job.result.mapper

typealias SendJobResultDataMapper = app.report.mapping.JobResultDataMapper
