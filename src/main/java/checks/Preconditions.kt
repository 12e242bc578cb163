/*
 * Returns a value unchanged and throws NullPointerException when it is null.
 */
package checks

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("null reference")
}
