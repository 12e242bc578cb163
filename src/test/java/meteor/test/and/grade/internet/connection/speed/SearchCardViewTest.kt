/*
 * Builds MainActivity and tests its search card. It checks that the attributes reach the
 * AutoCompleteTextView, that filtering follows typed text, and in what order item, editor, close
 * and search events reach the card's three callbacks. It also checks that the field is cleared
 * once the card is hidden.
 */
package meteor.test.and.grade.internet.connection.speed

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ListView
import androidx.core.content.ContextCompat
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import suggestions.SuggestionsAdapter

@RunWith(RobolectricTestRunner::class)
class SearchCardViewTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun cardReadsItsAttributesForwardsEventsShowsSuggestionsAndClearsWhenHidden() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val card = activity.requireViewById<SearchCardView>(R.id.search_card)
        val field = card.requireViewById<AutoCompleteTextView>(R.id.search_view)
        assertEquals(activity.getString(R.string.search_hint), field.hint.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.text_light), field.currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.text_hint), field.currentHintTextColor)

        val events = ArrayList<Any>()
        // Every callback appends to one list, so the final assertion checks the order of the
        // events as well as their values.
        card.itemClick = { events += it }
        card.closeClick = { events += "close" }
        card.editorActionListener = { _, action, _ -> events += action }
        card.adapter = SuggestionsAdapter(activity, listOf("Berlin", "Bern", "Paris"))
        field.requestFocus()
        field.setText("Ber")
        // Filter results arrive through the main looper, so the looper is idled every 20 ms, for
        // at most 100 rounds, until "Ber" leaves only Berlin and Bern.
        for (i in 0 until 100) {
            if (card.adapter!!.count == 2) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, card.adapter!!.count) // filtered as typed
        field.showDropDown()
        assertTrue(field.isPopupShowing)
        // The bare ListView only carries the adapter as the parent; position 1 of the filtered
        // list is Bern.
        field.onItemClickListener.onItemClick(ListView(activity).apply { adapter = card.adapter }, null, 1, 1L)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        card.requireViewById<View>(R.id.close_search_btn).performClick()
        // The search button is expected to report IME_ACTION_SEARCH, the same as the keyboard
        // action does.
        card.requireViewById<View>(R.id.action_search_btn).performClick()
        assertEquals(listOf("Bern", EditorInfo.IME_ACTION_SEARCH, "close", EditorInfo.IME_ACTION_SEARCH), events)

        card.visibility = View.GONE
        assertEquals("", field.text.toString())
        // A card declared hidden in XML is built before its binding exists.
        val hidden = SearchCardView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.visibility, "gone").build())
        assertEquals(View.GONE, hidden.visibility)
    }
}
