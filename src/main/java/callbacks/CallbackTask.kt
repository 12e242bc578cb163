/*
 * Functional interface for a callback whose single method takes and returns nothing.
 */
package callbacks

fun interface CallbackTask {
    fun dispatch()
}
