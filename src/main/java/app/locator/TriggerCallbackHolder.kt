/*
 * Holds one untyped callback, volatile so other threads see each write.
 */
package app.locator

class TriggerCallbackHolder {
    @Volatile
    @JvmField
    var callback: Any? = null
}
