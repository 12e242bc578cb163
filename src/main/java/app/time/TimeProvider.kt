/*
 * The same type as app.time.Clock, exposed under a second name.
 */
package app.time

typealias TimeProvider = app.calendar.style.CalendarItemStyle
