/*
 * getLayoutManager casts, so it throws unless a LayoutManagerHelper is set.
 */
package recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

class TouchRecyclerView(context: Context) : RecyclerView(context) {
    override fun getLayoutManager(): LayoutManagerHelper = super.getLayoutManager() as LayoutManagerHelper
}
