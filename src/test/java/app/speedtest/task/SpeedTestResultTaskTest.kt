/*
 * Runs MainActivity and SpeedTestResultTask under Robolectric against a fresh SDK process and
 * database for each test. The first test saves results through the results fragment and reads back
 * the stored time of the last rating prompt, to pin when the prompt is shown. The second drives
 * the task directly: it first inserts a result, then sets and clears that row's label. Both tests
 * poll with waitUntil because the task's work finishes asynchronously.
 */
package app.speedtest.task

import support.waitUntil
import support.newSdkProcess
import android.os.Looper
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.Assert.assertEquals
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
    /**
     * The app starts Koin when it is created, so Koin is stopped after each test for the next one
     * to start it again.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * One day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private val dayMillis = 24L * 60 * 60 * 1000

    @Before
    fun freshDatabase() = newSdkProcess()

    @Test
    fun ratingIsAskedFromFiveTestsWithTheFirstThreeDaysOldAndOncePerWeek() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prefs = AppPreferences.getPreferences()
        // save stores one result and waits for savedResultId to change, which shows the save
        // landed. It then advances the main looper one second so the prompt logic runs, and
        // returns the stored prompt time, 0 if never asked.
        fun save(time: Long): Long {
            val before = activity.resultsFragment!!.savedResultId
            activity.resultsFragment!!.saveResult(SpeedTestResult(time = time, download = 1.0))
            waitUntil { activity.resultsFragment!!.savedResultId != before }
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            return prefs.getLong("pref_monster_dialog_rate_asked_time", 0L)
        }
        val now = System.currentTimeMillis()
        // The first test is four days old, which passes the three-day rule.
        save(now - 4 * dayMillis)
        repeat(3) { assertEquals(0L, save(now)) } // fewer than five tests
        // The fifth saved test, with the first one four days old, is the one that sets a prompt
        // time.
        val asked = save(now)
        assertEquals(true, asked > 0L)
        assertEquals(asked, save(now)) // asked within the week
        // Backdating the prompt eight days puts it past the weekly limit.
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", now - 8 * dayMillis).apply()
        // Resetting every stored time to now makes the first test zero days old.
        SpeedTestDatabase.getInstance(activity).openHelper.writableDatabase.execSQL("UPDATE speed_test SET time = ?", arrayOf(now))
        assertEquals(now - 8 * dayMillis, save(now)) // the first test is not three days old
    }

    @Test
    fun updateModeSetsOrClearsOneColumn() {
        val dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao()
        val result = SpeedTestResult(download = 5.0)
        // Built with no arguments and given its fields, the task inserts the result, and the
        // waitUntil on result.id shows it writes the new id back into the same object.
        SpeedTestResultTask().apply { database = dao; this.result = result }.execute()
        waitUntil { result.id != 0L }
        // The three-argument form updates the label of that stored row; single() would throw if a
        // second row had been inserted.
        SpeedTestResultTask(dao, result, "Home").execute()
        waitUntil { dao.getResultsSince(0L).single().label == "Home" }
        // A null label clears the column rather than being skipped.
        SpeedTestResultTask(dao, result, null).execute()
        waitUntil { dao.getResultsSince(0L).single().label == null }
        assertNull(dao.getResultsSince(0L).single().label)
    }
}
