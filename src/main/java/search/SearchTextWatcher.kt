package search

import android.text.Editable
import android.text.TextWatcher
import meteor.test.and.grade.internet.connection.speed.SearchCardView

// Hands the typed text to the suggestions filter.
class SearchTextWatcher(private val card: SearchCardView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        card.adapter?.filter?.filter(s)
    }
}
