/*
 * Reads a view's z through ViewCompat.getZ, which also returns a value on API levels where View
 * itself has no getZ.
 */
package views

import android.view.View
import androidx.core.view.ViewCompat

object ViewDepth {
    @JvmStatic
    fun depthOf(view: View): Float = ViewCompat.getZ(view)
}
