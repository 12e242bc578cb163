/*
 * Declares the onPause and onReset callbacks that an implementer must provide.
 */
package app.lifecycle

interface Lifecycled {
    fun onPause()

    fun onReset()
}
