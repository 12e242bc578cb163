/*
 * Brings app.data.SharedJobDataRepository into this package under the same name.
 */
package app.measurement

typealias SharedJobDataRepository = app.data.SharedJobDataRepository
