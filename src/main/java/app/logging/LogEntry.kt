/*
 * Lets app.logging code use logging.LogEntry by the same name.
 */
package app.logging

typealias LogEntry = logging.LogEntry
