/*
 * Tests Dispatcher against a StandInServer and the Robolectric Application. Before each test, the
 * server's URL goes into a system property and the SDK's process-wide state is reset; after each
 * test, the server is closed and Koin stopped. The device-id test reads and writes the SDK's
 * settings store directly. The background-start test seeds a legacy database and settings, then
 * runs Dispatcher's background path several times. It counts config requests on the server to tell
 * whether the SDK started.
 */
package app.delegate

import support.newSdkProcess
import support.joinSdkStart
import app.locator.ServiceLocatorImpl
import legacy.LegacyDatabaseHelper
import locator.SdkServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.SdkHolder
import sdk.SdkInitializer
import stubs.StandInServer

// Dispatcher's SDK branches: the device id (kind 0) and the background start (kind 10) that the SDK start runs.
@RunWith(RobolectricTestRunner::class)
class DispatcherTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server, which stop() closes.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        // Set before any SDK initialization in the test, so anything reading the property sees
        // this test's server.
        System.setProperty("sdk.server.url", server.url)
        newSdkProcess() // after the Application's own start, the SDK's process-wide parts are bound to this test's Application
    }

    @After
    fun stop() {
        server.close()
        // The Application started Koin; stopping it lets the next test's Application start it
        // again.
        stopKoin()
    }

    private fun start() {
        // joinSdkStart waits for the start, so the assertions after start() see its effects.
        SdkInitializer.initialize(app, "secret")
        joinSdkStart()
    }

    @Test
    fun theDeviceIdIsMadeOnceAndKept() {
        SdkInitializer.initialize(app)
        val store = SdkHolder.sdkComponent.settings()
        store.putString("DEVICE_ID_TIME", "") // an empty id counts as none
        // Captured before the call so the id's time prefix can be bounded on both sides.
        val before = System.currentTimeMillis()
        val id = Dispatcher(store, SdkHolder.get(app).clock()).getOrCreateDeviceId()
        // The id must be millis, an underscore and eight alphanumerics; a different shape gives
        // null and fails the test. Group 1 is the time the id was made.
        val made = Regex("(\\d+)_[0-9A-Za-z]{8}").matchEntire(id)!!.groupValues[1].toLong()
        assertTrue(made in before..System.currentTimeMillis())
        assertEquals(id, store.getString("DEVICE_ID_TIME", null))
        // A second Dispatcher over the same store returns the stored id instead of making another.
        assertEquals(id, Dispatcher(store, SdkHolder.get(app).clock()).getOrCreateDeviceId())
    }

    @Test
    fun theBackgroundStartMigratesOnceAndStartsTheSdkOnlyWithConsentAndAKey() {
        // Each call inserts again; tables are created only when absent. The task row has id 5,
        // checked after migration, and value becomes old_key's value.
        fun legacy(value: String) = LegacyDatabaseHelper(app).writableDatabase.use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS tasks (id INTEGER, name TEXT, jobs TEXT, period INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS key_value (key TEXT, value TEXT)")
            db.execSQL("INSERT INTO tasks VALUES (5, 'legacy', 'NETWORK_TYPE', 60000)")
            db.execSQL("INSERT INTO key_value VALUES ('old_key', ?)", arrayOf(value))
        }
        // The server records request paths; those starting with /config are config updates.
        fun updates() = server.requested.count { it.startsWith("/config") }
        legacy("old")
        SdkInitializer.initialize(app)
        val store = SdkHolder.sdkComponent.settings()
        // With 9 current in 7,9,8, the migration makes 16 current and drops 9 from the list,
        // leaving 7,8.
        store.putString("current_sdk_id", "9")
        store.putString("sdk_id_list", "7,9,8")
        store.putString("sdk_api_key", "test-key")
        start() // the decoder gives no value, which the gate takes as the SDK's own: no migration
        assertTrue(app.getDatabasePath(LegacyDatabaseHelper.NAME).exists())
        assertEquals("9", store.getString("current_sdk_id", null))
        // Behind the gate, as with the key: a decoded value that another SDK wrote.
        // A key, no consent: migration, rescheduling and a config update, no SDK start.
        val background = Dispatcher(SdkServiceLocator(SdkHolder.sdkComponent, ServiceLocatorImpl.instance)).apply { second = "legacy.sdk" }
        background.run()
        assertEquals("old", store.getString("old_key", null))
        assertEquals("16", store.getString("current_sdk_id", null))
        assertEquals("7,8", store.getString("sdk_id_list", null))
        assertFalse(app.getDatabasePath(LegacyDatabaseHelper.NAME).exists())
        // single() fails on zero or several rows; the one row must be the legacy id 5, now
        // scheduled.
        assertTrue(ServiceLocatorImpl.instance.taskStore().all().single().let { it.id == 5L && it.isScheduled })
        assertEquals(1, updates())

        legacy("new")
        store.putString("sdk_consent", "true")
        store.putString("sdk_api_key", "")
        background.run() // consent, an empty key: no second migration, no start
        assertEquals("old", store.getString("old_key", null))
        // Waits so that a config request from an unwanted start would have arrived before the
        // count is checked.
        Thread.sleep(300)
        assertEquals(1, updates())

        store.putString("sdk_api_key", "test-key")
        start() // consent and a key: the SDK starts and its config-update task asks the server
        val end = System.currentTimeMillis() + 15_000
        // Polls every 20 ms for the second config request and fails with "not started" after 15 s,
        // because the start finishes asynchronously.
        while (updates() < 2) check(System.currentTimeMillis() < end) { "not started" }.also { Thread.sleep(20) }
    }
}
