/*
 * Wraps an inflated search layout in a CardView. Its text field and two buttons are wired to
 * listener helpers that each get this view. The property setters push their values into the inner
 * searchView. Kotlin runs property initializers and init blocks in declaration order, so binding
 * exists before init reads the styled attributes and calls those setters. Hiding the view, or an
 * ancestor of it, clears the typed text.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.databinding.SearchCardLayoutBinding
import search.SearchButtonClickListener
import search.SearchEditorActionListener
import search.SearchItemClickListener
import search.SearchTextWatcher
import suggestions.SuggestionsAdapter

class SearchCardView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs, DEFAULT_STYLE) {

    /**
     * A dynamically bound hook to process item click events
     * in parent's context
     */
    var itemClick: ((Any) -> Unit)? = null

    /**
     * Passing true attaches the inflated layout as a child of this card, and it must be declared
     * above init because the setters called there use binding.
     */
    private val binding: SearchCardLayoutBinding =
        SearchCardLayoutBinding.inflate(LayoutInflater.from(context), this, true).apply {
            searchView.apply {
                setOnEditorActionListener(SearchEditorActionListener(this@SearchCardView))

                setOnItemClickListener(SearchItemClickListener(this@SearchCardView))

                addTextChangedListener(SearchTextWatcher(this@SearchCardView))
            }

            // Both buttons share one listener class, and the second argument, 0 here and 1 below,
            // is what tells them apart.
            closeSearchBtn.setOnClickListener(SearchButtonClickListener(this@SearchCardView, 0))

            actionSearchBtn.setOnClickListener(SearchButtonClickListener(this@SearchCardView, 1))
        }

    /**
     * Sets the search hint text.
     */
    var hintText: String = ""
        set(value) {
            field = value
            binding.searchView.hint = value
        }

    /**
     * Tells the search view to update its adapter to process
     * its dynamic dropdown suggestion list.
     */
    var adapter: SuggestionsAdapter? = null
        set(value) {
            field = value
            binding.searchView.setAdapter(value)
        }

    /** Sets the text color  */
    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            binding.searchView.setTextColor(value)
        }

    /** Sets the hint color  */
    var hintTextColor: Int = Color.DKGRAY
        set(value) {
            field = value
            binding.searchView.setHintTextColor(value)
        }


    var closeClick: (() -> Unit)? = null

    var editorActionListener: ((TextView, Int, KeyEvent?) -> Unit)? = null


    override fun onVisibilityChanged(
        changedView: View,
        visibility: Int
    ) {
        super.onVisibilityChanged(changedView, visibility)

        // Only INVISIBLE and GONE clear the text, so a search field that is hidden and shown again
        // starts empty, and VISIBLE leaves it alone.
        when (visibility) {
            // The binding is not assigned yet while the super constructor runs.
            INVISIBLE, GONE -> if (binding != null) binding.searchView.setText("")
        }
    }


    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.SearchCardStyledAttrsBinding,
            DEFAULT_STYLE, DEFAULT_STYLE
        ).run {
            // The hint is changed only when the attribute is present, so without it the layout's
            // own hint stays.
            if (hasValue(R.styleable.SearchCardStyledAttrsBinding_searchHint)) {
                hintText =
                    getString(R.styleable.SearchCardStyledAttrsBinding_searchHint)!!
            }

            // If the attribute is absent, getColor returns the current value, Color.BLACK, and the
            // setter still pushes black into searchView.
            textColor = getColor(
                R.styleable.SearchCardStyledAttrsBinding_searchTextColor,
                this@SearchCardView.textColor
            )

            hintTextColor = getColor(
                R.styleable.SearchCardStyledAttrsBinding_searchHintTextColor,
                this@SearchCardView.hintTextColor
            )

            // Makes the card's own background transparent, so only the inflated layout's drawing
            // shows.
            setBackgroundColor(resources.getColor(android.R.color.transparent))

            // The TypedArray must not be read after this, so recycle stays the last step.
            recycle()
        }
    }

    companion object {
        /**
         * Passed as both defStyleAttr and defStyleRes, and 0 means no default style attribute or
         * resource is applied.
         */
        private const val DEFAULT_STYLE = 0
    }

}
