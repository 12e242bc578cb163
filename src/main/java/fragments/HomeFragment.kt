/*
 * Drives the home screen from the activity's testStatus. startTest sets the status to RUNNING and
 * starts the view model's test, and the phase and result callbacks then update the screen. refresh
 * redraws the status text, the start button, the progress bar and the gauge colour from that
 * status and the current phase. A successful result is handed to the results fragment rather than
 * marked finished here, so the FINISHED state depends on that save path.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.locationtest.SpeedViewModel
import app.speedtest.TestPhase
import app.speedtest.task.TestStatus
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import org.koin.java.KoinJavaComponent
import suggestions.SuggestionsAdapter

// The home screen: the search card, the test status, the Meteor gauge, the progress bar and the controls.
class HomeFragment : Fragment(R.layout.fragment_home) {
    /**
     * Resolved from Koin on first use, after the fragment exists.
     */
    val speedViewModel: SpeedViewModel by lazy { KoinJavaComponent.get(SpeedViewModel::class.java) }
    /**
     * Set by the test's phase callback and cleared when the test ends; refresh reads it only while
     * RUNNING.
     */
    private var phase: TestPhase? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the host activity is not a MainActivity.
        val main = activity as MainActivity
        val card = ViewCompat.requireViewById<SearchCardView>(view, R.id.search_card)
        // Looked up inside the card, not in the whole view.
        val search = ViewCompat.requireViewById<TextView>(card, R.id.search_view)
        // The suggestions are the servers of the configuration that the SDK holds when the field is entered.
        search.setOnFocusChangeListener { _, focused ->
            if (focused) card.adapter = SuggestionsAdapter(view.context, speedViewModel.serverNames(view.context))
        }
        // Stores the chosen suggestion's text as the server.
        card.itemClick = { speedViewModel.server = it.toString() }
        // Closing the card drops the server choice and empties the field.
        card.closeClick = {
            speedViewModel.server = null
            search.text = ""
        }
        ViewCompat.requireViewById<View>(view, R.id.start_button).setOnClickListener { startTest(main) }
        // statsFragment and resultsFragment are read at click time, not when the listener is set.
        ViewCompat.requireViewById<View>(view, R.id.stats_button).setOnClickListener { main.show(main.statsFragment) }
        ViewCompat.requireViewById<View>(view, R.id.results_button).setOnClickListener { main.show(main.resultsFragment) }
        // Draws the activity's current status as soon as the view exists.
        refresh()
    }

    // Runs the speed test; a finished test is saved, and the save brings up the finished state.
    private fun startTest(main: MainActivity) {
        // requireView throws if the fragment has no view when the test starts.
        val meteor = ViewCompat.requireViewById<Meteor>(requireView(), R.id.meteor)
        // The status is set before refresh, so the start button is disabled at once and a second
        // tap cannot start another test.
        main.testStatus = TestStatus.RUNNING
        // The gauge is set and starts animating before any phase arrives.
        meteor.setValue(1)
        meteor.startAnimation()
        refresh()
        // Each phase change stores the phase and redraws. The last lambda receives the result, or
        // null on failure.
        speedViewModel.start(main, { phase = it; refresh() }) { result ->
            meteor.stopAnimation()
            // The gauge and phase are reset for both outcomes.
            meteor.setValue(0)
            phase = null
            if (result != null) {
                // When resultsFragment is null nothing is saved, and testStatus is left as
                // RUNNING.
                main.resultsFragment?.saveResult(result)
            } else {
                // A null result marks the test FAILED, which enables the start button again and
                // picks the progress_failed colour.
                main.testStatus = TestStatus.FAILED
                refresh()
            }
        }
    }

    // Shows the activity's test status: the phase while it runs, a full bar and green after a test, red after a failed one.
    fun refresh() {
        // Returns when the fragment has no view, so callbacks that arrive after the view is
        // destroyed do nothing.
        val view = view ?: return
        // A fragment with no activity reads as IDLE.
        val status = (activity as MainActivity?)?.testStatus ?: TestStatus.IDLE
        ViewCompat.requireViewById<TextView>(view, R.id.test_status).text = when (status) {
            // The phase name is lower-cased into the running text, so DOWNLOAD shows as download;
            // with no phase set the name is empty.
            TestStatus.RUNNING -> getString(R.string.status_running, phase?.name?.lowercase().orEmpty())
            TestStatus.FINISHED -> getString(R.string.status_finished)
            TestStatus.FAILED -> getString(R.string.status_failed)
            TestStatus.IDLE -> getString(R.string.status_idle)
        }
        // Only RUNNING disables the start button.
        ViewCompat.requireViewById<View>(view, R.id.start_button).isEnabled = status != TestStatus.RUNNING
        // IDLE and RUNNING share the running colour.
        val color = ContextCompat.getColor(view.context, when (status) {
            TestStatus.FINISHED -> R.color.progress_finished
            TestStatus.FAILED -> R.color.progress_failed
            else -> R.color.progress_running
        })
        val progressBar = ViewCompat.requireViewById<SmoothProgressBar>(view, R.id.progress_bar)
        progressBar.progress = when (status) {
            // Adds 25 per phase by ordinal: ordinal 0 shows 25, ordinal 1 shows 50, ordinal 3
            // shows 100, and no phase yet shows 0.
            TestStatus.RUNNING -> 25 * ((phase?.ordinal ?: -1) + 1)
            TestStatus.IDLE -> 0
            else -> 100
        }
        // The bar and the gauge animate to the same colour on every refresh, even when the colour
        // has not changed.
        progressBar.animateColor(color)
        ViewCompat.requireViewById<Meteor>(view, R.id.meteor).startColorAnimation(color)
    }
}
