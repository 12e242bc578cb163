/*
 * Names the schedule kinds. fromName matches exact, case-sensitive names and gives ROLLING_WINDOW
 * for null or unknown ones, so "manual" gives ROLLING_WINDOW.
 */
package app.schedule

enum class ScheduleType {
    ROLLING_WINDOW, FIXED_WINDOW, EVENT_BASED, MANUAL;

    companion object {
        @JvmStatic
        fun fromName(name: String?): ScheduleType = values().firstOrNull { it.name == name } ?: ROLLING_WINDOW
    }
}
