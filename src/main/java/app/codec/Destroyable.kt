/*
 * Declares one teardown callback, onDestroy, for objects with release-time work.
 */
package app.codec

interface Destroyable {
    fun onDestroy()
}
