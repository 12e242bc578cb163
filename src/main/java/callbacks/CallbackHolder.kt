/*
 * Pairs a lock object with a nullable, replaceable callback task.
 */
package callbacks

class CallbackHolder {
    @JvmField val lock = Any()
    @JvmField var callback: CallbackTask? = null
}
