/*
 * Declares a contract with one no-argument method, a, that returns nothing.
 */
package R1

interface Y_2 {
    fun a()
}
