/*
 * A second name for app.results.SpeedMeasurement, shared with DownloadResult.
 */
package results

typealias UploadResult = app.results.SpeedMeasurement
