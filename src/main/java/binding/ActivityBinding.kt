/*
 * Holds the root view of an activity's view binding.
 */
package binding

import android.view.View

class ActivityBinding(@JvmField val root: View)
