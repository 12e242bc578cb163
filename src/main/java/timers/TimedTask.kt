/*
 * Keeps an interval and an optional countdown task, which is null until assigned.
 */
package timers

import timing.CountdownTask

class TimedTask(@JvmField val interval: Long) {
    @JvmField
    var countdown: CountdownTask? = null
}
