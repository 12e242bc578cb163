/*
 * A single-method contract: initOnce, which takes nothing and returns nothing.
 */
package app.hooks

interface Hook {
    fun initOnce()
}
