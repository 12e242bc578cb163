/*
 * Another name for app.results.SpeedMeasurement; UploadResult aliases the same type.
 */
package results

typealias DownloadResult = app.results.SpeedMeasurement
