/*
 * A layout manager base that keeps a nullable RecyclerView reference.
 */
package recycler

import androidx.recyclerview.widget.RecyclerView

abstract class LayoutManagerHelper : RecyclerView.LayoutManager() {
    @JvmField
    var recyclerView: RecyclerView? = null
}
