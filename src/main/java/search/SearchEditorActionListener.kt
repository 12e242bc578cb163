/*
 * Routes the field's keyboard actions to the card's editor hook. It reports an action as handled
 * only when a hook is set, so the default handling runs otherwise.
 */
package search

import android.view.KeyEvent
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchEditorActionListener(private val card: SearchCardView) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val hook = card.editorActionListener ?: return false
        hook(v, actionId, event)
        return true
    }
}
