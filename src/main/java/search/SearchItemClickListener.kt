/*
 * Passes the adapter item at the clicked position, not the view or the index, to the card's item
 * callback, if one is set.
 */
package search

import android.view.View
import android.widget.AdapterView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchItemClickListener(private val card: SearchCardView) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        card.itemClick?.invoke(parent.getItemAtPosition(position))
    }
}
