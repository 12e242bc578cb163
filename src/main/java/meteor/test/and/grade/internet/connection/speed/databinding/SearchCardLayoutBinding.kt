/*
 * Binds search_card_layout's root LinearLayout, its search field and its close and search buttons,
 * either by inflating the layout or by binding a view that already exists.
 */
package meteor.test.and.grade.internet.connection.speed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import meteor.test.and.grade.internet.connection.speed.R

// The view binding of layout/search_card_layout.xml.
class SearchCardLayoutBinding private constructor(
    val root: LinearLayout,
    val searchView: AutoCompleteTextView,
    val closeSearchBtn: Button,
    val actionSearchBtn: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SearchCardLayoutBinding {
            // The view is always inflated detached and then added by hand, so attachToParent with
            // a null parent leaves the view unattached.
            val root = inflater.inflate(R.layout.search_card_layout, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): SearchCardLayoutBinding = SearchCardLayoutBinding(
            root as LinearLayout,
            ViewCompat.requireViewById(root, R.id.search_view),
            ViewCompat.requireViewById(root, R.id.close_search_btn),
            ViewCompat.requireViewById(root, R.id.action_search_btn)
        )
    }
}
