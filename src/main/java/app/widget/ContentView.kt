/*
 * Subclasses must report their content's width and height apart from the layout's own measured
 * size.
 */
package app.widget

import android.content.Context
import android.widget.LinearLayout

// A tab view whose content size the tab indicator follows.
abstract class ContentView(context: Context) : LinearLayout(context) {
    abstract fun getContentWidth(): Int

    abstract fun getContentHeight(): Int
}
