/*
 * Drives MapAndStatsViewModel, taken from the Koin graph, through Robolectric's shadow location
 * manager and the speed-test database. Every value its state LiveData emits is recorded in states.
 * uiState reads the newest UpdateUiState among them, so location assertions see the latest
 * snapshot while marker and header-stat messages sit in the same list. observeForever keeps the
 * observer active without a lifecycle owner.
 */
package mapstats

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.speedtest.task.SpeedTestResultTask
import org.junit.Assert.assertTrue
import support.newSdkProcess
import support.waitUntil
import headerstats.HeaderStates
import kotlinx.coroutines.runBlocking
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.MapFilter
import preferences.PreferencesManager

@RunWith(RobolectricTestRunner::class)
class MapAndStatsViewModelTest {
    @After
    fun stopApp() = stopKoin()

    private val app = RuntimeEnvironment.getApplication()
    private val model by lazy { KoinJavaComponent.get<MapAndStatsViewModel>(MapAndStatsViewModel::class.java) }
    private val states = ArrayList<Any>()
    /**
     * last throws if no UpdateUiState has been emitted yet.
     */
    private val uiState get() = (states.last { it is UpdateUiState } as UpdateUiState).state

    @Before
    fun observe() {
        newSdkProcess()
        model.state.observeForever { states += it }
    }

    private val locations get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** Switches location as the user would; the system then broadcasts the change. */
    private fun switchLocation(on: Boolean) {
        locations.setLocationEnabled(on)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 13.4
        time = System.currentTimeMillis()
    }

    @Test
    fun subscribeFollowsPermissionLocationAndSettingsUntilUnsubscribed() {
        model.subscribe(app)
        assertEquals(false, uiState.locationPermissionsGranted)
        model.refreshLocation(false)
        assertEquals(RequestLocationPermission, model.event.value)
        // eventHandled clears the pending event, so the next refresh shows whether a new request
        // gets emitted.
        model.eventHandled()
        model.refreshLocation(false)
        assertNull(model.event.value) // asked once unless forced
        model.refreshLocation(true)
        assertEquals(RequestLocationPermission, model.event.value)
        model.unsubscribe()

        // Permission and location are both granted before the second subscribe, which reads both
        // of them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLocationEnabled(true)
        model.subscribe(app)
        assertEquals(true, uiState.locationPermissionsGranted)
        assertEquals(true, uiState.locationEnabled)
        locations.simulateLocation(fix(52.5))
        waitUntil { uiState.location?.latitude == 52.5 }
        switchLocation(false)
        waitUntil { !uiState.locationEnabled }
        switchLocation(true)
        waitUntil { uiState.locationEnabled }
        // Counts the UI states so far; a non-forced refresh with permission must emit a new one
        // that carries the last fix, 52.5.
        val fixes = states.count { it is UpdateUiState }
        model.refreshLocation(false)
        waitUntil { states.count { it is UpdateUiState } > fixes }
        assertEquals(52.5, uiState.location!!.latitude, 0.0)

        // Location updates and the settings callback stop. The model stays the repository's listener, so a fix
        // that the SDK's own location job asks for (on the providers-changed broadcast) may still reach it.
        model.unsubscribe()
        assertTrue(locations.locationUpdateListeners.isEmpty())
        switchLocation(false)
        // Idling the main looper delivers the broadcast, so the next assertion sees any reaction
        // to it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, uiState.locationEnabled)
    }

    @Test
    fun loadResultsFollowsTheMapFilterAndHeaderStatsAverageTheSavedResults() {
        val dao = SpeedTestDatabase.getInstance(app).speedTestDao()
        val saved = listOf(40.0, 90.0, 10.0).map { download ->
            SpeedTestResult(download = download, upload = 5.0, ping = 30).also {
                SpeedTestResultTask().apply { database = dao; result = it }.execute()
                // The id stays 0 until the task's insert assigns one, so each save is awaited
                // before the next one starts.
                waitUntil { it.id != 0L }
            }
        }
        fun markers(filter: MapFilter): List<Long?> {
            PreferencesManager.getPreferences().edit().putInt("pref_map_filter", filter.value).apply()
            states.clear()
            model.loadResults()
            waitUntil { states.isNotEmpty() }
            // single() fails unless loadResults emitted exactly one message after the clear, and
            // that message must be an UpdateMarkers.
            return (states.single() as UpdateMarkers).speedTestResults.map { it?.id }
        }
        assertEquals(saved.map { it.id }.toSet(), markers(MapFilter.ALL).toSet())
        // BEST keeps only the result with the 90.0 download, and WORST only the one with 10.0.
        assertEquals(listOf(saved[1].id), markers(MapFilter.BEST))
        assertEquals(listOf(saved[2].id), markers(MapFilter.WORST))

        runBlocking { model.HeaderStatsLoader() }
        // Three results; the downloads average (40 + 90 + 10) / 3 = 140 / 3. Upload 5.0 and ping
        // 30 are the same in all three, so they average to themselves.
        assertEquals(UpdateHeaderStats(HeaderStates(3, 140.0 / 3, 5.0, 30.0)), states.last())
    }
}
