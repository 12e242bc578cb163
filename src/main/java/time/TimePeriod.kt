/*
 * DAY is 86400000 ms; ALL_TIME uses Long.MAX_VALUE as its length.
 */
package time

enum class TimePeriod(val lengthMillis: Long) {
    DAY(24L * 60 * 60 * 1000),
    ALL_TIME(Long.MAX_VALUE)
}
