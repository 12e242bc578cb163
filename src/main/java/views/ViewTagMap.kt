/*
 * Holds a second process-wide map from views to values, separate from the one in viewcompat. Its
 * weak keys drop an entry once the view is collected.
 */
package views

import android.view.View
import java.util.WeakHashMap

object ViewTagMap {
    @JvmField
    val viewMap = WeakHashMap<View, Any>()
}
