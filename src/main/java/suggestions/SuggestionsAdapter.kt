package suggestions

import android.content.Context
import android.widget.ArrayAdapter

// The search card's drop-down list: the items with a word that starts with what was typed.
class SuggestionsAdapter(context: Context, items: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, items)
