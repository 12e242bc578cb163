/*
 * Keeps the three screens as fragments in one container and switches between them by hiding all
 * but one. The fragment references are looked up again by tag on every creation, so they hold
 * after the activity is recreated. handler runs on the main thread and is emptied in onDestroy.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.speedtest.task.TestStatus
import fragments.HomeFragment
import fragments.ResultsFragment
import fragments.StatsFragment
import meteor.test.and.grade.internet.connection.speed.R

// The launcher: the home, stats and results screens, one shown at a time.
class MainActivity : AppCompatActivity() {
    var testStatus = TestStatus.IDLE
    var homeFragment: HomeFragment? = null
    var statsFragment: StatsFragment? = null
    var resultsFragment: ResultsFragment? = null
    val handler = Handler(Looper.getMainLooper())
    val resultsRunnable = Runnable { show(resultsFragment) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val manager = supportFragmentManager
        // Only a fresh start adds the fragments; after recreation the fragment manager restores
        // them, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            val stats = StatsFragment()
            val results = ResultsFragment()
            // Stats and results start hidden, so they are not started as shown screens.
            manager.beginTransaction()
                .add(R.id.fragment_container, HomeFragment(), HOME)
                .add(R.id.fragment_container, stats, STATS).hide(stats)
                .add(R.id.fragment_container, results, RESULTS).hide(results)
                .commitNow()
        }
        // commitNow above makes the new fragments findable here straight away; after recreation
        // the restored ones are found under the same tags.
        homeFragment = manager.findFragmentByTag(HOME) as HomeFragment?
        statsFragment = manager.findFragmentByTag(STATS) as StatsFragment?
        resultsFragment = manager.findFragmentByTag(RESULTS) as ResultsFragment?
    }

    /**
     * Hides every screen except fragment, so a null or unknown fragment hides all three. commit
     * only schedules the change, so the switch does not happen within this call.
     */
    fun show(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        listOf(homeFragment, statsFragment, resultsFragment).forEach {
            if (it != null) if (it === fragment) transaction.show(it) else transaction.hide(it)
        }
        transaction.commit()
    }

    override fun onBackPressed() {
        // Back from stats or results returns to home instead of leaving; only when home is
        // showing, or missing, does back behave as usual.
        if (homeFragment?.isHidden == true) show(homeFragment) else super.onBackPressed()
    }

    override fun onDestroy() {
        // Removes every pending callback on handler, so nothing queued there, such as a call to
        // show, runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val HOME = "home"
        private const val STATS = "stats"
        private const val RESULTS = "results"
    }
}
