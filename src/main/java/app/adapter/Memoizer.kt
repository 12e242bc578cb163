/*
 * Wraps a provider so that its value is fetched only once, lazily, on the first get.
 */
package app.adapter

import app.inject.Provider

object Memoizer {
    // A provider that asks delegate once and then keeps its value.
    @JvmStatic
    fun memoize(delegate: Any?): Provider<Any?> {
        val value by lazy { (delegate as Provider<*>).get() }
        return Provider { value }
    }
}
