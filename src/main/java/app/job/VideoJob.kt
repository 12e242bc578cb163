/*
 * Lets the job package call the video measurement task VideoJob; both names are one type.
 */
package app.job

typealias VideoJob = app.measurement.VideoMeasurementTask
