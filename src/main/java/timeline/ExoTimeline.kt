/*
 * Holds an ExoPlayer timeline, null until set, with a window count starting at 0.
 */
package timeline

import com.google.android.exoplayer2.Timeline

class ExoTimeline {
    @JvmField var timeline: Timeline? = null
    @JvmField var windowCount = 0
}
