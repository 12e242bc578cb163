package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.widget.TextView
import app.speedtest.task.TestStatus
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    fun launcherShowsHomeThenResultsAndBackHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val home = activity.homeFragment!!
        val results = activity.resultsFragment!!
        assertEquals(TestStatus.IDLE, activity.testStatus)
        assertEquals(activity.getString(R.string.status_idle), home.requireView().requireViewById<TextView>(R.id.test_status).text.toString())
        assertFalse(home.isHidden)
        assertTrue(results.isHidden && activity.statsFragment!!.isHidden)
        // The stats screen shows what its model emits.
        assertTrue(activity.statsFragment!!.requireView().requireViewById<TextView>(R.id.location_state).text.isNotEmpty())

        activity.handler.post(activity.resultsRunnable)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isHidden)
        assertFalse(results.isHidden)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.isHidden)
    }
}
