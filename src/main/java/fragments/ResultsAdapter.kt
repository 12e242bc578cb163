/*
 * Builds its rows from two sources: items loaded from the database, and results saved this
 * session, which setting newResult prepends to a private list. rows merges the two on every call,
 * with the saved ones first when hasNewResult is set, and keeps only the first row for each id. So
 * a freshly saved result that also appears in items is shown once. Each bind replaces the row's
 * age updater.
 */
package fragments

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import meteor.test.and.grade.internet.connection.speed.R
import model.SpeedTestResult
import timestamps.RelativeTimeUpdater
import timestamps.TimeLabel
import timestamps.TimedRecord

// The saved results, newest first, with the ones saved in this session first once hasNewResult is set.
class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
    /**
     * Replacing this list does not notify the RecyclerView; callers must call a notify method.
     */
    var items: List<SpeedTestResult> = emptyList()
    var hasNewResult = false
    /**
     * Setting null leaves the saved list unchanged. Each non-null value goes to the front, so the
     * newest save is listed first.
     */
    var newResult: SpeedTestResult? = null
        set(value) {
            field = value
            if (value != null) saved.add(0, value)
        }
    private val saved = ArrayList<SpeedTestResult>()

    // A row: the result, and its age, which its RelativeTimeUpdater keeps current.
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = ViewCompat.requireViewById(view, android.R.id.text1)
        val age = TimeLabel(ViewCompat.requireViewById(view, android.R.id.text2))
        // Kept so that a rebound row can stop its old updater first.
        var ageUpdater: RelativeTimeUpdater? = null
    }

    /**
     * Recomputed on every access, so getItemCount and each bind rebuild the list. With saved
     * holding id 7 and items holding ids 7, 5 and 3, the rows are 7, 5, 3, and id 7 uses the saved
     * copy.
     */
    private val rows: List<SpeedTestResult>
        get() = ((if (hasNewResult) saved else emptyList()) + items).distinctBy { it.id }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val result = rows[position]
        holder.text.text = describe(holder.text.context, result)
        // Removes the old updater's pending refresh from its handler, so a recycled row stops
        // updating with the previous result's time.
        holder.ageUpdater?.let { it.handler.removeCallbacks(it.refreshRunnable) }
        // Runs the refresh once right away, so the age shows as soon as the row binds.
        holder.ageUpdater = RelativeTimeUpdater(TimedRecord(result.time), holder.age).also { it.refreshRunnable.run() }
    }

    companion object {
        /**
         * Formats the date and time with the device's settings and fills result_row with download,
         * upload and ping; the result panel uses it too.
         */
        fun describe(context: Context, result: SpeedTestResult): String = context.getString(
            R.string.result_row,
            DateUtils.formatDateTime(context, result.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME),
            result.download, result.upload, result.ping
        )
    }
}
