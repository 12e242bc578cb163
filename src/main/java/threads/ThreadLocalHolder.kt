/*
 * Each thread sees its own flag, which is null until that thread sets it.
 */
package threads

class ThreadLocalHolder {
    @JvmField
    val flag = ThreadLocal<Boolean>()
}
