/*
 * Implements TextWatcher with all three callbacks empty, so registering it on the search field
 * changes nothing about editing. The card argument is accepted but never stored or read.
 */
package search

import android.text.Editable
import android.text.TextWatcher
import meteor.test.and.grade.internet.connection.speed.SearchCardView

// The card's text watcher; the field itself filters its suggestions as it is typed in.
class SearchTextWatcher(@Suppress("UNUSED_PARAMETER") card: SearchCardView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
