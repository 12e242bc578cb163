/*
 * Hands out one untyped value when get is called; callers cast it themselves.
 */
package deps

interface LazyProvider {
    fun get(): Any?
}
