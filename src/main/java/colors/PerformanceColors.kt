/*
 * Maps each performance level to a fixed color: red for poor, orange for fair and green for good.
 */
package colors

import android.graphics.Color
import quality.PerformanceLevel

object PerformanceColors {
    fun getColorForPerformance(level: PerformanceLevel): Int = when (level) {
        PerformanceLevel.POOR -> Color.rgb(211, 47, 47)
        PerformanceLevel.FAIR -> Color.rgb(245, 124, 0)
        PerformanceLevel.GOOD -> Color.rgb(56, 142, 60)
    }
}
