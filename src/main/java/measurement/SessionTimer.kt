/*
 * update records sessionTime in lastSessionTime, which starts at 0.
 */
package measurement

class SessionTimer(@JvmField val owner: Any) {
    @JvmField
    var lastSessionTime = 0L

    fun update(sessionTime: Long, force: Boolean, report: Boolean) {
        lastSessionTime = sessionTime
    }
}
