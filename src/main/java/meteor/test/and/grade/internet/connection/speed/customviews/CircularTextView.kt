/*
 * A TextView whose colour follows a performance level through PerformanceColors and whose text is
 * set by setLabelText; neither call changes what the other sets.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import colors.PerformanceColors
import quality.PerformanceLevel

// Marker label: the text in the colour of its performance level.
class CircularTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setPerformance(level: PerformanceLevel) = setTextColor(PerformanceColors.getColorForPerformance(level))

    fun setLabelText(label: String) {
        text = label
    }
}
