/*
 * Gives the padded edges of the parent and the decorated edges of a child along one axis, so
 * callers can compare a child's span with the area inside the padding.
 */
package layout

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// A layout manager's bounds along one axis (mode 0 horizontal, else vertical).
class ChildBoundsHelper(@JvmField val layoutManager: RecyclerView.LayoutManager, @JvmField val mode: Int) {
    fun parentStart(): Int = if (mode == 0) layoutManager.paddingLeft else layoutManager.paddingTop

    /**
     * The end is the size minus the end padding: width 1080 with paddingRight 16 gives 1064.
     */
    fun parentEnd(): Int = if (mode == 0) layoutManager.width - layoutManager.paddingRight else layoutManager.height - layoutManager.paddingBottom

    /**
     * Decorated edges include item decoration insets. A null child throws at the !! operator.
     */
    fun childStart(child: View?): Int = if (mode == 0) layoutManager.getDecoratedLeft(child!!) else layoutManager.getDecoratedTop(child!!)

    fun childEnd(child: View?): Int = if (mode == 0) layoutManager.getDecoratedRight(child!!) else layoutManager.getDecoratedBottom(child!!)
}
