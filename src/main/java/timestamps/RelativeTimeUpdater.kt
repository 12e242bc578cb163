/*
 * Holds the state the refresh runnable works on. The handler is bound to the main looper, so
 * whatever is posted to it touches the label on the UI thread; the view may be set to null.
 */
package timestamps

import android.os.Handler
import android.os.Looper
import tasks2.DispatchRunnable

// Keeps an "x min ago" label current: DispatchRunnable kind 17 rewrites it every 30 s.
class RelativeTimeUpdater(@JvmField val record: TimedRecord, @JvmField var view: TimeLabel?) {
    @JvmField var currentText = ""
    @JvmField var shownText: String? = null
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val refreshRunnable: Runnable = DispatchRunnable(this, 17)
}
