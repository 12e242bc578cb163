/*
 * Supplies a value of T on each get call; a lambda can implement it.
 */
package app.inject

fun interface Provider<T> {
    fun get(): T
}
