/*
 * Declares an interface with a single method that takes a p_2 and returns a nullable value of any
 * type.
 */
package w2

interface a_2 {
    fun D(p: p_2): Any?
}
