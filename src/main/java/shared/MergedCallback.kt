/*
 * Passed with each scheduled transport event; holds only an integer kind fixed at construction.
 */
package shared

class MergedCallback(val kind: Int)
