/*
 * Declares two no-argument operations: clearing state and turning tracking on.
 */
package app.adapter

interface Hook {
    fun clearState()

    fun enableTracking()
}
