/*
 * A generic interface whose single method, get, yields a value of type T.
 */
package app.pipeline

interface Sink<T> {
    fun get(): T
}
