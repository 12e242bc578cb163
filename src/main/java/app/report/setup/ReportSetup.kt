/*
 * Lets app.report.setup code name common.ReportSetup; it is not the app.report.ReportSetup object.
 */
package app.report.setup

typealias ReportSetup = common.ReportSetup
