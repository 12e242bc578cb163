package fragments

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import meteor.test.and.grade.internet.connection.speed.R
import model.SpeedTestResult

// The saved results, newest first; a result just saved comes first once hasNewResult is set.
class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
    var items: List<SpeedTestResult> = emptyList()
    var hasNewResult = false
    var newResult: SpeedTestResult? = null

    /** RecyclerView's data observer under its machine name: a.b() tells the list that its rows changed. */
    val a = Observer()

    inner class Observer {
        fun b() = notifyDataSetChanged()
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val rows: List<SpeedTestResult>
        get() = listOfNotNull(newResult?.takeIf { hasNewResult }) + items.filter { it.id != newResult?.id }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = describe(holder.text.context, rows[position])
    }

    companion object {
        fun describe(context: Context, result: SpeedTestResult): String = context.getString(
            R.string.result_row,
            DateUtils.formatDateTime(context, result.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME),
            result.download, result.upload, result.ping
        )
    }
}
