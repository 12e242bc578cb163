/*
 * A source that yields one value of any type, or null.
 */
package provider

interface ValueProvider {
    fun get(): Any?
}
