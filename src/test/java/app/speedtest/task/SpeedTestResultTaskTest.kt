package app.speedtest.task

import support.waitUntil
import support.newSdkProcess
import android.os.Looper
import android.view.View
import android.widget.TextView
import fragments.ResultsAdapter
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeedTestResultTaskTest {
    @After
    fun stopApp() = stopKoin()

    private val dayMillis = 24L * 60 * 60 * 1000

    @Before
    fun freshDatabase() = newSdkProcess()

    @Test
    fun savedResultShowsOnResultsHomeAndStatsScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val results = activity.resultsFragment!!
        results.saveResult(SpeedTestResult(download = 50.0, upload = 10.0, ping = 20, connectionType = 1, provider = "ISP", serverName = "Server A"))
        val stats = activity.statsFragment!!.requireView()
        val header = activity.getString(R.string.header_stats, 1, 50.0, 10.0, 20.0)
        waitUntil { stats.requireViewById<TextView>(R.id.header_stats).text.toString() == header }

        val saved = SpeedTestDatabase.getInstance(activity).speedTestDao().getResultsSince(0L).single()
        assertEquals(saved.id, results.savedResultId)
        assertEquals(TestStatus.FINISHED, activity.testStatus)
        assertEquals(activity.getString(R.string.status_finished), activity.requireViewById<TextView>(R.id.test_status).text.toString())
        val view = results.requireView()
        assertEquals(ResultsAdapter.describe(activity, saved), view.requireViewById<TextView>(R.id.result_panel).text.toString())
        val summary = view.requireViewById<TextView>(R.id.summary_text)
        assertEquals(View.VISIBLE, summary.visibility)
        assertEquals(activity.getString(R.string.summary_text, 20, "WIFI", "ISP", "Server A"), summary.text.toString())
        waitUntil { stats.requireViewById<TextView>(R.id.markers).text.toString() == activity.getString(R.string.markers, 1) }
        assertEquals(0L, AppPreferences.getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0L))

        assertFalse(activity.homeFragment!!.isHidden)
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertFalse(results.isHidden)
    }

    @Test
    fun ratingIsAskedFromFiveTestsWithTheFirstThreeDaysOldAndOncePerWeek() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prefs = AppPreferences.getPreferences()
        fun save(time: Long): Long {
            val before = activity.resultsFragment!!.savedResultId
            activity.resultsFragment!!.saveResult(SpeedTestResult(time = time, download = 1.0))
            waitUntil { activity.resultsFragment!!.savedResultId != before }
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            return prefs.getLong("pref_monster_dialog_rate_asked_time", 0L)
        }
        val now = System.currentTimeMillis()
        save(now - 4 * dayMillis)
        repeat(3) { assertEquals(0L, save(now)) } // fewer than five tests
        val asked = save(now)
        assertEquals(true, asked > 0L)
        assertEquals(asked, save(now)) // asked within the week
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 8 * dayMillis).apply()
        SpeedTestDatabase.getInstance(activity).openHelper.writableDatabase.execSQL("UPDATE speed_test SET time = ?", arrayOf(now))
        assertEquals(now - 8 * dayMillis, save(now)) // the first test is not three days old
    }

    @Test
    fun updateModeSetsOrClearsOneColumn() {
        val dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao()
        val result = SpeedTestResult(download = 5.0)
        SpeedTestResultTask().apply { database = dao; this.result = result }.execute()
        waitUntil { result.id != 0L }
        SpeedTestResultTask(dao, result, "Home").execute()
        waitUntil { dao.getResultsSince(0L).single().label == "Home" }
        SpeedTestResultTask(dao, result, null).execute()
        waitUntil { dao.getResultsSince(0L).single().label == null }
        assertNull(dao.getResultsSince(0L).single().label)
    }
}
