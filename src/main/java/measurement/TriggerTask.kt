/*
 * run forwards to target when it is a Runnable, and does nothing when target is null or of any
 * other type.
 */
package measurement

class TriggerTask(@JvmField val kind: Int) : Runnable {
    @JvmField
    var target: Any? = null

    override fun run() {
        (target as? Runnable)?.run()
    }
}
