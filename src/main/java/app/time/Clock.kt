package app.time

// The SDK clock is CalendarItemStyle (currentTimeNanos, elapsedRealtime).
typealias Clock = app.calendar.style.CalendarItemStyle
