/*
 * Records the last display passed to onDisplay, null included, for later reading.
 */
package callbacks

import android.view.Display

// Kind 24: the session-event transformer; other kinds receive the default display.
class SharedCallback(val target: Any?, val kind: Int) {
    var display: Display? = null

    fun onDisplay(display: Display?) {
        this.display = display
    }
}
