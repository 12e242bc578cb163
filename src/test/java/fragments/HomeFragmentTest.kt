/*
 * Drives the home screen's start control, results list and server search under Robolectric. Before
 * each test the SDK is started with consent and pointed at a local StandInServer through a system
 * property. runTest clicks start, checks that the screen is running with the control disabled, and
 * waits through awaitSpeedTest. The tests then compare the stored rows of the speed test table
 * with the status text, progress bar, results panel, summary, header and list.
 */
package fragments

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.task.TestStatus
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer
import support.awaitSpeedTest
import support.startSdkWithConsent
import support.waitUntil
import java.util.concurrent.TimeUnit

// The home screen's speed test through MainActivity, with the SDK's configuration fetched from the stand-in.
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * A new server per test instance serves the configuration resource and is closed in stop.
     */
    private val server = StandInServer(javaClass.getResource("/sdk-config.json")!!.readText())
    private val app = RuntimeEnvironment.getApplication()
    /**
     * As a getter, dao asks getInstance again on every read.
     */
    private val dao get() = SpeedTestDatabase.getInstance(app).speedTestDao()

    @Before
    fun start() {
        // The property is set before the SDK starts, so the configuration comes from this server.
        System.setProperty("sdk.server.url", server.url)
        startSdkWithConsent(app)
    }

    @After
    fun stop() {
        server.close()
        stopKoin()
    }

    // Clicks the start control and waits for the test's end and, for a finished one, its save.
    private fun runTest(activity: MainActivity) {
        val start = activity.requireViewById<View>(R.id.start_button)
        // The click sets RUNNING and disables the control at once, before any test work finishes.
        start.performClick()
        assertEquals(TestStatus.RUNNING, activity.testStatus)
        assertFalse(start.isEnabled)
        awaitSpeedTest(activity)
    }

    private fun text(activity: MainActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun startControlRunsTheSpeedTestAndTheScreensShowTheSavedTest() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is granted and a fix at 48.5, 9.25 is given before the activity starts, so
        // the saved result carries that latitude.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.5; longitude = 9.25; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runTest(activity)

        val saved = dao.getResultsSince(0L).single()
        // All three measures are positive, so a download, an upload and a ping all ran.
        assertTrue(saved.download > 0.0 && saved.upload > 0.0 && saved.ping > 0)
        // The server name comes from the configuration the SDK fetched.
        assertEquals("cloudflare-near", saved.serverName)
        assertEquals(48.5, saved.latitude!!, 0.0)
        assertEquals(TestStatus.FINISHED, activity.testStatus)
        assertEquals(activity.getString(R.string.status_finished), text(activity, R.id.test_status))
        // A finished test leaves the progress bar at 100.
        assertEquals(100, activity.requireViewById<SmoothProgressBar>(R.id.progress_bar).progress)
        val results = activity.resultsFragment!!
        // Right after the test the results fragment is hidden; it shows once four seconds of
        // main-looper time pass.
        assertTrue(results.isHidden)
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertFalse(results.isHidden)
        assertEquals(ResultsAdapter.describe(activity, saved), text(activity, R.id.result_panel))
        assertEquals(activity.getString(R.string.summary_text, saved.ping, "MOBILE", "", "cloudflare-near"), text(activity, R.id.summary_text))
        // The header format takes the count 1, download, upload and ping, with ping converted to a
        // Double.
        val header = activity.getString(R.string.header_stats, 1, saved.download, saved.upload, saved.ping.toDouble())
        // The header is filled later than the other views, so the test waits for it.
        waitUntil { text(activity, R.id.header_stats) == header }
    }

    @Test
    fun resultsListShowsTheOlderTestsAndEachOneOfTheSessionWithItsAge() {
        // Two hours ago is 2 × 3,600,000 ms before now.
        val hoursAgo = System.currentTimeMillis() - 2 * 3_600_000L
        // This row is written straight into the table before the activity starts, so it has no
        // latitude and belongs to no session.
        dao.roomDatabase.openHelper.writableDatabase.execSQL(
            "INSERT INTO speed_test (time, download, upload, ping, connection_type) VALUES (?, 5.0, 1.0, 30, 1)", arrayOf(hoursAgo)
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runTest(activity)
        // A second run in the same session gives three rows in all.
        runTest(activity)
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)

        val saved = dao.getResultsSince(0L)
        assertEquals(3, saved.size)
        assertTrue(saved.all { it.latitude == null }) // no location permission
        val list = activity.requireViewById<RecyclerView>(R.id.results_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The list rows follow the dao's order, and each row's first line is the adapter's
        // description of that result.
        assertEquals(saved.map { ResultsAdapter.describe(activity, it) }, rows.map { it.requireViewById<TextView>(android.R.id.text1).text.toString() })
        val ages = rows.map { it.requireViewById<TextView>(android.R.id.text2).text.toString() }
        // The dao's order puts the two session tests first; they are under a minute old, while the
        // inserted row comes last.
        assertTrue(ages.take(2).all { "0 min" in it })
        assertTrue(ages[2].startsWith("2 hr"))
    }

    @Test
    fun searchCardSuggestsTheConfiguredServersAndAPickedOneIsTested() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val field = activity.requireViewById<AutoCompleteTextView>(R.id.search_view)
        field.requestFocus()
        // On focus the field suggests both configured servers, in this order.
        assertEquals(listOf("cloudflare-near", "cloudfront-down"), (0 until field.adapter.count).map { field.adapter.getItem(it) })
        field.setText("cloudfr")
        // Filtering is asynchronous, so each text change is waited for: cloudfr leaves one match,
        // and cloud brings back both.
        waitUntil { field.adapter.count == 1 }
        field.setText("cloud")
        waitUntil { field.adapter.count == 2 }
        field.showDropDown()
        // The dropdown's popup sits in the private mPopup field, so reflection reads it to reach
        // the list.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as ListPopupWindow
        val list = popup.listView!!
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L) // a tap on the second suggestion
        // Idling the main looper lets the click's handlers run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cloudfront-down", field.text.toString())
        // Picking a suggestion also sets the view model's server.
        assertEquals("cloudfront-down", activity.homeFragment!!.speedViewModel.server)

        // The picked server does not answer: the test fails and saves nothing.
        runTest(activity)
        assertEquals(TestStatus.FAILED, activity.testStatus)
        assertEquals(activity.getString(R.string.status_failed), text(activity, R.id.test_status))
        // A count of 0 shows the failed test stored no row.
        assertEquals(0L, dao.count())

        // Closing the search empties the field and resets the picked server to null.
        activity.requireViewById<View>(R.id.close_search_btn).performClick()
        assertEquals("", field.text.toString())
        assertNull(activity.homeFragment!!.speedViewModel.server)
    }
}
