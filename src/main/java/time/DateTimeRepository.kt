/*
 * Names the calendar item style DateTimeRepository within the time package.
 */
package time

typealias DateTimeRepository = app.calendar.style.CalendarItemStyle
