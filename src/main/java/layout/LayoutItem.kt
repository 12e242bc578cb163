package layout

import androidx.recyclerview.widget.RecyclerView

// A prefetch task: the view to prefetch for, whether it is due now, the scroll velocity and the distance to the item.
class LayoutItem(
    @JvmField var recyclerView: RecyclerView?,
    @JvmField var immediate: Boolean,
    @JvmField var velocity: Int,
    @JvmField var distance: Int
)
