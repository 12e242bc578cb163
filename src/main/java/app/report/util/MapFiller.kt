/*
 * Lets app.report.util code name util.MapFiller; both names denote one type.
 */
package app.report.util

typealias MapFiller = util.MapFiller
