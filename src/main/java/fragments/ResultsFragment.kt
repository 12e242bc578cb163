/*
 * Shows saved results. onViewCreated loads every row on a background thread and posts the list to
 * the adapter on the main thread. saveResult hands a finished result to SpeedTestResultTask, with
 * a SaveResultListener as its target. The adapter and panel live as long as the fragment, not its
 * view, so results set while the view is gone are kept for the next refresh.
 */
package fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.task.SpeedTestResultTask
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import summary.SpeedTestSummary

// The results screen: the result just saved, its summary and the list of saved results.
class ResultsFragment : Fragment(R.layout.fragment_results) {
    var savedResultId = 0L
    /**
     * Replaced by each call to saveResult.
     */
    var speedTestResult = SpeedTestResult()
    val resultsAdapter = ResultsAdapter()
    /**
     * An inner class, so it reads this fragment's adapter and view.
     */
    val resultPanel = ResultPanel()
    /**
     * Holds the attached context between onAttach and onDetach; null at all other times.
     */
    var listener: Context? = null

    /** Shows the result just saved. */
    inner class ResultPanel {
        fun refresh() {
            // Does nothing until a new result has been set.
            val result = resultsAdapter.newResult ?: return
            // Does nothing when the view is gone or has no result_panel; in that case the
            // right-hand side, and so requireContext, is never evaluated.
            view?.findViewById<TextView>(R.id.result_panel)?.text = ResultsAdapter.describe(requireContext(), result)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.results_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = resultsAdapter
        // The DAO is obtained on the main thread; only the query runs on the worker thread.
        val dao = SpeedTestDatabase.getInstance(view.context).speedTestDao()
        Thread {
            // Passing 0L loads the rows with time at or after 0, newest first.
            val saved = dao.getResultsSince(0L)
            // view.post brings the list back to the main thread, where the RecyclerView may be
            // changed.
            view.post {
                // notifyDataSetChanged is used because the whole list is replaced.
                resultsAdapter.items = saved
                resultsAdapter.notifyDataSetChanged()
            }
        }.start()
    }

    /** Saves a finished test; the screens refresh once it is stored. */
    fun saveResult(result: SpeedTestResult) {
        // Stored before the task is built.
        speedTestResult = result
        val task = SpeedTestResultTask()
        // The DAO, the result and the listener holding this fragment are all set before execute,
        // so the task has them when it starts.
        task.database = SpeedTestDatabase.getInstance(requireContext()).speedTestDao()
        task.result = result
        task.target = SaveResultListener(this)
        task.execute()
    }

    companion object {
        @JvmStatic
        fun showSummary(fragment: ResultsFragment, context: Context, visible: Boolean, summary: SpeedTestSummary) {
            // Returns without any change when the view is gone or has no summary_text.
            val text = fragment.view?.findViewById<TextView>(R.id.summary_text) ?: return
            text.text = context.getString(
                R.string.summary_text, summary.ping, summary.connectionType.name, summary.provider, summary.serverName
            )
            // Only the visibility depends on visible; the text is filled in either way.
            text.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
