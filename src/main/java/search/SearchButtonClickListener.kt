/*
 * Forwards a click on one of the search card's buttons to the card's own callbacks. When the
 * matching callback is unset, the click does nothing.
 */
package search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.ViewCompat
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

// button 0 is the close button, 1 the search button, which acts as the keyboard's search action.
class SearchButtonClickListener(private val card: SearchCardView, private val button: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any value other than 0 counts as the search button.
        if (button == 0) {
            card.closeClick?.invoke()
        } else {
            // requireViewById throws if the card has no search_view, so the card must contain that
            // field.
            val searchView = ViewCompat.requireViewById<TextView>(card, R.id.search_view)
            card.editorActionListener?.invoke(searchView, EditorInfo.IME_ACTION_SEARCH, null)
        }
    }
}
