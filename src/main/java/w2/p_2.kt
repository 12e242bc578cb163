/*
 * Declares an empty class with no fields or methods.
 */
package w2

class p_2
