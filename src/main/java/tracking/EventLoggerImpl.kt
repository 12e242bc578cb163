/*
 * Gives the EventLogger interface a second name, EventLoggerImpl.
 */
package tracking

typealias EventLoggerImpl = EventLogger
