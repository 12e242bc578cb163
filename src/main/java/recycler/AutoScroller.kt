/*
 * Holds what a drag-to-edge scroll works with: the dragged holder, its start position and offset,
 * when drag scrolling began, a scratch rectangle and the scroll task.
 */
package recycler

import android.graphics.Rect
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Drag state of an item-touch helper, for scrolling the list while an item is dragged to its edge.
class AutoScroller(@JvmField val recyclerView: TouchRecyclerView, @JvmField val callback: ItemTouchHelper.Callback) {
    /**
     * lateinit: reading it before a holder is assigned throws.
     */
    lateinit var selected: RecyclerView.ViewHolder
    @JvmField var dragScrollStartTime = Long.MIN_VALUE
    @JvmField var tmpRect = Rect()
    @JvmField var selectedStartX = 0.0f
    @JvmField var selectedStartY = 0.0f
    @JvmField var dx = 0.0f
    @JvmField var dy = 0.0f
    @JvmField var scrollRunnable: Runnable? = null

    fun moveIfNecessary(holder: RecyclerView.ViewHolder) {
    }
}
