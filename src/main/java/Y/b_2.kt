/*
 * Declares one method, d, that takes an a_2 exception and returns any nullable value.
 */
package Y

interface b_2 {
    fun d(a: a_2): Any?
}
