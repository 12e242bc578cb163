/*
 * Holds one process-wide map from views to values. Its keys are weak, so an entry is dropped once
 * its view is otherwise unreachable.
 */
package viewcompat

import android.view.View
import java.util.WeakHashMap

object ViewTagMap {
    @JvmField
    val animatorMap = WeakHashMap<View, Any>()
}
