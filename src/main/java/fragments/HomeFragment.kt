package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.speedtest.task.TestStatus
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar

// The home screen: the search card, the test status, the Meteor gauge and the progress bar.
class HomeFragment : Fragment(R.layout.fragment_home) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refresh()
    }

    // Shows the activity's test status: after a test the bar is full, and bar and gauge turn green.
    fun refresh() {
        val view = view ?: return
        val finished = (activity as MainActivity?)?.testStatus == TestStatus.FINISHED
        ViewCompat.requireViewById<TextView>(view, R.id.test_status).setText(if (finished) R.string.status_finished else R.string.status_idle)
        val color = ContextCompat.getColor(view.context, if (finished) R.color.progress_finished else R.color.progress_running)
        val progressBar = ViewCompat.requireViewById<SmoothProgressBar>(view, R.id.progress_bar)
        progressBar.progress = if (finished) 100 else 0
        progressBar.animateColor(color)
        ViewCompat.requireViewById<Meteor>(view, R.id.meteor).startColorAnimation(color)
    }
}
