/*
 * Declares a single-method callback through which a SharedCallback is handed to the implementer.
 */
package renderer

import callbacks.SharedCallback

interface RenderCallback {
    fun applyDisplay(displayWrapper: SharedCallback)
}
