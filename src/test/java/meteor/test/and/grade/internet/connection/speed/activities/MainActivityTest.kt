/*
 * Launches MainActivity and moves between its fragments with the stats and results buttons. After
 * each step it checks which of home, stats and results is hidden, and that back returns home. Each
 * click and back press is followed by idling the main looper, so the posted fragment transactions
 * run before the asserts.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.speedtest.task.TestStatus
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun homeControlsShowStatsAndResultsAndBackReturnsHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The test keeps these three instances and expects them to be shown and hidden rather than
        // recreated.
        val home = activity.homeFragment!!
        val stats = activity.statsFragment!!
        val results = activity.resultsFragment!!
        assertEquals(TestStatus.IDLE, activity.testStatus)
        assertEquals(activity.getString(R.string.status_idle), home.requireView().requireViewById<TextView>(R.id.test_status).text.toString())
        assertFalse(home.isHidden)
        assertTrue(results.isHidden && stats.isHidden)
        // Hidden at launch, the stats screen has not asked for the location permission.
        assertNull(shadowOf(activity).lastRequestedPermission)

        activity.requireViewById<View>(R.id.stats_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isHidden)
        assertFalse(stats.isHidden)
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        // Fine location is asked for first, then coarse, in a single request.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked)
        // The stats screen shows what its model emits.
        assertTrue(stats.requireView().requireViewById<TextView>(R.id.location_state).text.isNotEmpty())
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.isHidden)

        // Results is reached from home, which the back press above made visible again.
        activity.requireViewById<View>(R.id.results_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isHidden)
        assertFalse(results.isHidden)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.isHidden)
    }
}
